package com.sk.weichat.ui.base;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.User;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

/**
 * The signed-in user's data on the device, kept in step with the server.
 */
public class SessionState {

    /** Fetches the signed-in user's balance again (it changes with every payment) and keeps it. */
    public static void refresh() {
        CoreManager coreManager = CoreManager.getInstance(MyApplication.getInstance());
        if (!coreManager.isLogin()) {
            return;
        }
        HttpUtils.request().url(coreManager.getConfig().userInfoUrl).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    User self = coreManager.getSelf();
                    self.setBalance(result.getData().getBalance());
                    coreManager.setSelf(self);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Keeps the data it has; the next refresh tries again.
            }
        });
    }
}
