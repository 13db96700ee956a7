/*
 * Stand-in for the outside captcha service the app asks before an SMS code is sent (its web
 * check cannot be had here): a dialog that hands back a ticket only after the user confirms.
 */
package com.sk.weichat.ui.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;

import java.util.UUID;

public class VerifyCoderDialog extends Dialog {
    private final VerifyCaptchaListener listener;

    public interface VerifyCaptchaListener {
        /** The check passed: "ticket" and "randstr" go with the SMS request. */
        void onVerified(JSONObject result);
    }

    public VerifyCoderDialog(Context context, CoreManager coreManager, VerifyCaptchaListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        findViewById(R.id.cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.confirm).setOnClickListener(v -> {
            dismiss();
            JSONObject result = new JSONObject();
            result.put("ticket", UUID.randomUUID().toString());
            result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
            listener.onVerified(result);
        });
    }
}
