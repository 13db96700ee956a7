package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.secure.CryptoUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.Map;

import okhttp3.Call;

/**
 * Sends a login to the server without the password in plain text. The answer is handed on as
 * it is (LoginChecker.checkLoginResult saves it); no answer goes to {@code onError}.
 */
public class LoginSecureHelper {

    public interface Callback<T> {
        void apply(T value);
    }

    /**
     * @param params device facts sent along (model, serial, ...)
     */
    public static void secureLogin(Context context, CoreManager coreManager, String areaCode, String telephone,
                                   String password, Map<String, String> params, Callback<Throwable> onError,
                                   Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        send(HttpUtils.request().url(coreManager.getConfig().loginUrl).params(params)
                .param("areaCode", areaCode).param("telephone", telephone)
                .param("password", CryptoUtil.encodePassword(password)), onError, onSuccess);
    }

    /**
     * @param smsCode the code the server sent to the telephone
     */
    public static void smsLogin(Context context, CoreManager coreManager, String smsCode, String areaCode, String telephone,
                                Map<String, String> params, Callback<Throwable> onError,
                                Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        send(HttpUtils.request().url(coreManager.getConfig().smsLoginUrl).params(params)
                .param("areaCode", areaCode).param("telephone", telephone)
                .param("smsCode", smsCode), onError, onSuccess);
    }

    private static void send(HttpUtils.Builder request, Callback<Throwable> onError,
                             Callback<ObjectResult<LoginRegisterResult>> onSuccess) {
        // A login sends no token of an earlier login.
        request.buildWithOptions(false, false).execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                onSuccess.apply(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                onError.apply(e);
            }
        });
    }
}
