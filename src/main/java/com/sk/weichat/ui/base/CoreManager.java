package com.sk.weichat.ui.base;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.ConfigUrls;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ServerTimeUtil;
import com.sk.weichat.xmpp.XmppManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

/**
 * The signed-in user, the login (its access token) and the server's config, kept across restarts
 * in the preferences. Screens reach it as BaseActivity.coreManager.
 */
public class CoreManager {
    private static final String KEY_SELF = "core_self";
    private static final String KEY_ACCESS_TOKEN = "core_access_token";
    private static final String KEY_CONFIG = "core_config";
    private static CoreManager instance;

    private final Context context;
    private User self;
    private final SelfStatus selfStatus = new SelfStatus();
    private ConfigBean config;
    private boolean configFetched;

    /** The login: its access token, null while logged out. */
    public static class SelfStatus {
        public String accessToken;
    }

    private CoreManager(Context context) {
        this.context = context;
        self = JSON.parseObject(PreferenceUtil.getString(context, KEY_SELF), User.class);
        selfStatus.accessToken = PreferenceUtil.getString(context, KEY_ACCESS_TOKEN);
        config = JSON.parseObject(PreferenceUtil.getString(context, KEY_CONFIG), ConfigBean.class);
        if (config == null) {
            config = new ConfigBean();
        }
    }

    /** One per application (a new application, as in each test, gets a new one). */
    public static synchronized CoreManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CoreManager(app);
        }
        return instance;
    }

    /**
     * The signed-in user; after a logout still the last one, null only if nobody ever logged in.
     */
    public User getSelf() {
        return self;
    }

    /** Replaces the signed-in user's data, e.g. after fetching it again. */
    public void setSelf(User user) {
        self = user;
        PreferenceUtil.putString(context, KEY_SELF, JSON.toJSONString(user));
    }

    public SelfStatus getSelfStatus() {
        return selfStatus;
    }

    public boolean isLogin() {
        return self != null && !TextUtils.isEmpty(selfStatus.accessToken);
    }

    public boolean isPhoneBound() {
        return self != null && !TextUtils.isEmpty(self.getTelephone());
    }

    /**
     * Starts a login with this user and token.
     *
     * @param keep false: for this run only (a login still being confirmed), true: across restarts
     */
    public void login(User user, String accessToken, boolean keep) {
        self = user;
        selfStatus.accessToken = accessToken;
        if (keep) {
            setSelf(user);
            PreferenceUtil.putString(context, KEY_ACCESS_TOKEN, accessToken);
        }
    }

    /** Ends the login; the user stays known (getSelf). */
    public void logout() {
        selfStatus.accessToken = null;
        PreferenceUtil.putString(context, KEY_ACCESS_TOKEN, null);
    }

    /** The last config the server sent; before the first one, an empty config (no URLs). */
    public ConfigBean getConfig() {
        return config;
    }

    public void saveConfig(ConfigBean config) {
        this.config = config;
        PreferenceUtil.putString(context, KEY_CONFIG, JSON.toJSONString(config));
    }

    /** Whether the config has been fetched during this run. */
    public boolean isConfigFetched() {
        return configFetched;
    }

    /**
     * Fetches the config from the server (ConfigUrls) and keeps it, setting the server clock and
     * the cluster flags from it. {@code onDone} (may be null) runs on the main thread either way.
     */
    public void fetchConfig(Runnable onDone) {
        configFetched = true;
        final long start = System.currentTimeMillis();
        HttpUtils.request().url(ConfigUrls.getConfigUrl(context)).build()
                .execute(new BaseCallback<ConfigBean>(ConfigBean.class) {
                    @Override
                    public void onResponse(ObjectResult<ConfigBean> result) {
                        ServerTimeUtil.calibrate(start, result.getCurrentTime(), result.getCurrentTime(), System.currentTimeMillis());
                        ConfigBean bean = result.getData();
                        if (result.getResultCode() == Result.CODE_SUCCESS && bean != null) {
                            saveConfig(bean);
                            MyApplication.isOpenCluster = bean.getIsOpenCluster() == 1;
                            if (!TextUtils.isEmpty(bean.getAddress())) {
                                PreferenceUtil.putString(context, "cluster_area", bean.getAddress());
                            }
                        }
                        done(onDone);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Keeps the config it had; the next screen that needs one asks again.
                        configFetched = false;
                        done(onDone);
                    }
                });
    }

    /** Sends the message to the user through the chat connection (XmppManager); acks reach its listeners. */
    public void sendChatMessage(String toUserId, ChatMessage message) {
        XmppManager.getInstance().send(toUserId, message.getPacketId(), message);
    }

    /** Sends the friend-relation message; its ack or failure reaches the NewFriendListeners. */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        XmppManager.getInstance().send(toUserId, message.getPacketId(), message);
    }

    private static void done(Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
