package com.sk.weichat.ui.yeepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Opens a cloud wallet account for the user; only its plainest screen here.
 */
public class YeepayOpenActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, YeepayOpenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.open_cloud_wallet, null);
    }
}
