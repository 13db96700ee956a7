package com.sk.weichat.pay;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.helper.PasswordDialogHelper;
import com.sk.weichat.stub.Accounts;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** Transfers made for the tests (pay password "123456"). */
public class TransferFixture {

    /**
     * The sender (logged in) transfers the money to the receiver through the stand-in, signed as
     * the app signs it; returns the transfer as the server describes it.
     */
    public static JSONObject send(AppHarness app, Accounts.Account to, String money) {
        JSONObject[] answer = new JSONObject[1];
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", to.userId);
        params.put("money", money);
        PasswordDialogHelper.signRequest(app.context, "123456", params, to.userId + money, e -> {
            throw new AssertionError(e);
        }, (signed, key) -> HttpUtils.request().url(app.coreManager().getConfig().transferSendUrl).params(signed).build()
                .execute(new BaseCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ObjectResult<JSONObject> result) {
                        answer[0] = result.getData();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        throw new AssertionError(e);
                    }
                }));
        AppHarness.waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
