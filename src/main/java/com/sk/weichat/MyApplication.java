package com.sk.weichat;

import android.app.Application;

import com.sk.weichat.helper.LocationHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.xmpp.XmppManager;

/**
 * The application: keeps the one instance for code that has no context at hand, and the app-wide
 * flags the screens share.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** The app notice from the config has been confirmed during this run. */
    public static boolean appNoticeShown;
    /** The server runs as a cluster: logins then name the user's area (config isOpenCluster). */
    public static boolean isOpenCluster;
    /** End-to-end encrypted chat is on in this build: an SMS login asks for the password first. */
    public static boolean secureChatEnabled = true;

    /** Set by a screen that ends the login: 1, LoginChecker's STATE_LOGGED_OUT. */
    public int loginStatus;

    private LocationHelper locationHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        return locationHelper;
    }

    /**
     * Keeps whether the user has a pay password; the pay screens read it as
     * "isPayPasswordSet" + userId.
     *
     * @param payPassword "1" when a pay password is set
     */
    public void savePayPassword(String userId, String payPassword) {
        PreferenceUtil.putBoolean(this, "isPayPasswordSet" + userId, "1".equals(payPassword));
    }

    /**
     * Runs once a login is saved, before the first screen of the signed-in app opens. Services
     * that need a signed-in user (the chat connection) start here.
     */
    public void initAfterLogin() {
        XmppManager.getInstance().login(CoreManager.getInstance(this));
    }
}
