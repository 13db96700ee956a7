package com.sk.weichat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Tells the user a withdrawal went through: its amount, fee and where the money goes.
 */
public class WithdrawSuccessActivity extends BaseActivity {
    private static final String EXTRA_DATA = "data";

    /** @param data the server's answer to the withdrawal (withdrawUrl) */
    public static void start(Context context, JSONObject data) {
        // The open wallet screens reload the balance.
        EventBus.getDefault().post(new EventNotifyByTag("Withdraw_Success"));
        context.startActivity(new Intent(context, WithdrawSuccessActivity.class).putExtra(EXTRA_DATA, data.toJSONString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject data = JSON.parseObject(getIntent().getStringExtra(EXTRA_DATA));
        setPlainContent(R.string.withdraw_success, getString(R.string.withdraw_success_detail,
                data.getString("amount"), data.getString("fee"), data.getString("serviceFee"), data.getString("arrival"),
                data.getString("bankName") + data.getString("bankCardLastFourNum")));
    }
}
