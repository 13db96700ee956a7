/*
 * Shows a pay dialog for the order named in the link that opened this screen. The link is kept in
 * ShareLoginState.targetUrl, and when the Intent carries no link the stored one is used instead.
 * The current login state decides the path: a state that needs a fresh login sends the user to
 * ShareLoginActivity and closes this screen, while a usable session reads appId, prepayId and sign
 * from the link, fetches the order from the server, and opens PayDialog. A successful payment
 * shows a toast and closes the screen.
 */
package com.sk.weichat.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.bean.OrderInfo;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.helper.LoginChecker;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.share.ShareLoginActivity;
import com.sk.weichat.ui.share.ShareLoginState;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PayDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 根据链接参数展示支付页面
 */
public class QuickPay extends BaseActivity {
    /**
     * Decided once in onCreate from the login state and the login_conflict preference; true sends
     * the user to ShareLoginActivity instead of loading the order.
     */
    private boolean needsShareLogin;
    private String payUrl;

    public QuickPay() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Set on every open, whichever branch follows.
        ShareLoginState.fromQuickPay = true;
        Uri uri = getIntent().getData();
        if (uri != null) {
            payUrl = uri.toString();
        }

        // With no link in the Intent, the link stored by an earlier open is used; a new link
        // replaces the stored one.
        if (TextUtils.isEmpty(payUrl)) {
            payUrl = ShareLoginState.targetUrl;
        } else {
            ShareLoginState.targetUrl = payUrl;
        }

        int loginStatus = LoginChecker.getLoginState(mContext, coreManager);
        // Logged in, or states 3 and 5, continue here unless login_conflict is true; logged out
        // and every other state go to the share login.
        switch (loginStatus) {
            case LoginChecker.STATE_LOGGED_OUT:
                needsShareLogin = true;
                break;
            case LoginChecker.STATE_LOGGED_IN:
            case 3:
            case 5:
                if (PreferenceUtil.getBoolean(this, "login_conflict", false)) {
                    needsShareLogin = true;
                }
                break;
            default:
                needsShareLogin = true;
                break;
        }

        if (needsShareLogin) {
            // 先去登陆，再进入正式逻辑
            startActivity(new Intent(mContext, ShareLoginActivity.class));
            // Finishing right after starting the login screen keeps this screen out of the back
            // stack.
            finish();
        } else {
            initTitleBar();
            fetchOrder();
        }
    }

    private void initTitleBar() {
        // The back arrow is hidden, so the text label set to close is the only way out from the
        // title bar.
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        TextView tvTitleLeft = findViewById(R.id.tv_title_left);
        tvTitleLeft.setText(getString(R.string.close));
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.pay, getString(R.string.app_name)));

        tvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void fetchOrder() {
        // Each value is read from the pay link by name; a parameter missing from the link yields
        // null, which is put into the request as it stands.
        final String appId = (String) WebViewActivity.parseUrlParams(payUrl).get("appId");
        final String prepayId = (String) WebViewActivity.parseUrlParams(payUrl).get("prepayId");
        final String sign = (String) WebViewActivity.parseUrlParams(payUrl).get("sign");

        ProgressDialogHelper.show(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("appId", appId);
        params.put("prepayId", prepayId);
        params.put("sign", sign);

        HttpUtils.request()
                .url(coreManager.getConfig().payGetOrderInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<OrderInfo>(OrderInfo.class) {
                    @Override
                    public void onResponse(ObjectResult<OrderInfo> result) {
                        ProgressDialogHelper.dismiss();
                        // The pay dialog opens only for code 1 with data. Any other reply just
                        // closes the progress dialog without a message.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            PayDialog dialog = new PayDialog(mContext,
                                    appId,
                                    prepayId,
                                    sign, result.getData(),
                                    new PayDialog.OnPayListener() {
                                        @Override
                                        public void onSuccess(String parUrl) {
                                            Toast.makeText(QuickPay.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request closes the progress dialog and shows a network error.
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }
}
