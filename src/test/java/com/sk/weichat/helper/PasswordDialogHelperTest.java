package com.sk.weichat.helper;

import static org.junit.Assert.assertEquals;

import com.sk.weichat.AppHarness;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.stub.PayApi;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Requests signed with the pay password, as a pay call on the stand-in checks them.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogHelperTest {
    @Rule
    public final AppHarness app = new AppHarness();

    /** Signs {toUserId, money} with the password, sends them (money changed to tamperedMoney if given). */
    private int send(String payPassword, String tamperedMoney) {
        Map<String, String> params = new HashMap<>();
        params.put("toUserId", "100002");
        params.put("money", "10.00");
        int[] code = {0};
        PasswordDialogHelper.signRequest(app.context, payPassword, params, "100002" + "10.00", e -> {
            throw new AssertionError(e);
        }, (signed, key) -> {
            if (tamperedMoney != null) {
                signed.put("money", tamperedMoney);
            }
            HttpUtils.request().url(app.server.baseUrl() + "pay/test").params(signed).build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            code[0] = result.getResultCode();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            code[0] = -1;
                        }
                    });
        });
        AppHarness.waitFor(() -> code[0] != 0);
        return code[0];
    }

    @Test
    public void signedRequest_acceptedOnlyWithRightPasswordAndUnchangedValues() {
        app.server.route("pay/test", null, request ->
                app.server.pay.checkSigned(request, request.param("toUserId") + request.param("money")).userId);
        Accounts.Account alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        alice.setPayPassword("123456");
        app.login(alice, "secret1");

        assertEquals(1, send("123456", null));
        assertEquals(PayApi.CODE_WRONG_SIGNATURE, send("123456", "99.00"));
        assertEquals(PayApi.CODE_WRONG_PAY_PASSWORD, send("654321", null));
    }
}
