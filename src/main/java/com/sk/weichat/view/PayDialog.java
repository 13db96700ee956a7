/*
 * Shows a QuickPay order's description and amount. Each tap of the pay button posts the order's
 * appId, prepayId and sign, with the hex MD5 of the typed pay password, to the config's
 * payOrderUrl. Success dismisses the dialog and reports prepayId; a refused answer clears the
 * password field for another try; a network error only shows a toast and keeps what was typed.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.OrderInfo;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.CryptoUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

/**
 * Shows an order another app asks the user to pay (QuickPay) and pays it from the balance with
 * the pay password. A refused payment keeps the dialog open with the server's message.
 */
public class PayDialog extends Dialog {
    /**
     * appId, prepayId and sign come from the paying app and are posted unchanged; this dialog does
     * not check them.
     */
    private final String appId;
    private final String prepayId;
    private final String sign;
    private final OrderInfo order;
    private final OnPayListener listener;

    public interface OnPayListener {
        /** The order is paid; {@code prepayId} is its id. */
        void onSuccess(String prepayId);
    }

    public PayDialog(Context context, String appId, String prepayId, String sign, OrderInfo order, OnPayListener listener) {
        super(context, R.style.BottomDialog);
        this.appId = appId;
        this.prepayId = prepayId;
        this.sign = sign;
        this.order = order;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        ((TextView) findViewById(R.id.pay_order_desc)).setText(order.getDesc());
        ((TextView) findViewById(R.id.pay_money)).setText(getContext().getString(R.string.pay_amount, order.getMoney()));
        EditText password = findViewById(R.id.pay_password);
        findViewById(R.id.pay_btn).setOnClickListener(v -> pay(password));
    }

    private void pay(EditText password) {
        // The password leaves only as CryptoUtil's encoding of the field's text, read at the
        // moment of the tap.
        HttpUtils.request().url(CoreManager.getInstance(getContext()).getConfig().payOrderUrl)
                .param("appId", appId).param("prepayId", prepayId).param("sign", sign)
                .param("password", CryptoUtil.encodePassword(password.getText().toString()))
                .build().execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Result.checkSuccess judges the answer; on a refusal the dialog stays
                        // open so the user can retype the password.
                        if (Result.checkSuccess(getContext(), result)) {
                            dismiss();
                            listener.onSuccess(prepayId);
                        } else {
                            password.setText("");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Unlike a refusal, a failed request leaves the typed password in place.
                        ToastUtil.showNetworkError(getContext());
                    }
                });
    }
}
