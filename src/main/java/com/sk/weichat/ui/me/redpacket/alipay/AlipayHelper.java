package com.sk.weichat.ui.me.redpacket.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.R;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.stub.AlipayStandIn;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.WithdrawSuccessActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Alipay: whether its app is on the device, the user's authorisation of this app on Alipay, and
 * withdrawals to the authorised Alipay account.
 */
public class AlipayHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** The auth code of the user's last authorisation, which a withdrawal sends to the server. */
    private static String authCode;

    public interface AuthCallback {
        void apply(String authResult) throws Exception;
    }

    public static boolean isAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the user to authorise this app on Alipay; {@code callback} gets the auth code. Not
     * authorised: the user is told so and nothing else happens.
     */
    public static void auth(Activity activity, CoreManager coreManager, String payPassword, AuthCallback callback) {
        String code = AlipayStandIn.auth(activity, coreManager.getSelf().getUserId());
        if (code == null) {
            ToastUtil.showToast(activity, R.string.alipay_auth_failed);
            return;
        }
        authCode = code;
        try {
            callback.apply(code);
        } catch (Exception e) {
            ToastUtil.showToast(activity, activity.getString(R.string.tip_pay_secure_place_holder, e.getMessage()));
        }
    }

    /**
     * Withdraws the amount to the Alipay account authorised last (withdrawUrl, signed with the
     * pay password); when it went through, the withdrawal's screen replaces the activity.
     */
    public static void withdraw(Activity activity, CoreManager coreManager, String amount, String payPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("alipayAuthCode", authCode);
        ProgressDialogHelper.show(activity);
        PasswordDialogHelper.signRequest(activity, payPassword, params, amount + authCode, error -> {
            ProgressDialogHelper.dismiss();
            ToastUtil.showToast(activity, activity.getString(R.string.tip_pay_secure_place_holder, error.getMessage()));
        }, (signed, key) -> HttpUtils.request().url(coreManager.getConfig().withdrawUrl).params(signed).build()
                .execute(new BaseCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ObjectResult<JSONObject> result) {
                        ProgressDialogHelper.dismiss();
                        if (Result.checkSuccess(activity, result)) {
                            WithdrawSuccessActivity.start(activity, result.getData());
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogHelper.dismiss();
                        ToastUtil.showNetworkError(activity);
                    }
                }));
    }
}
