package com.sk.weichat.ui.me.redpacket;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The wallet's bill: what came in and went out; only its plainest screen here.
 */
public class MyConsumeRecordNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.bill, null);
    }
}
