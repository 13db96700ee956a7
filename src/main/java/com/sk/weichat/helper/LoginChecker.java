package com.sk.weichat.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

/**
 * Turns a login answer into the app's login, and tells whether there is one.
 */
public class LoginChecker {
    /** Sent to the app's own receivers when a login ends. */
    public static final String ACTION_LOGOUT = "com.sk.weichat.action.LOGOUT";
    public static final int STATE_LOGGED_OUT = 1;
    public static final int STATE_LOGGED_IN = 2;

    /** A kept user the login history can offer: it has an id. */
    public static boolean isValidUser(User user) {
        return user != null && !TextUtils.isEmpty(user.getUserId());
    }

    /** @return {@link #STATE_LOGGED_IN} or {@link #STATE_LOGGED_OUT} */
    public static int getLoginState(Context context, CoreManager coreManager) {
        return coreManager.isLogin() ? STATE_LOGGED_IN : STATE_LOGGED_OUT;
    }

    /**
     * Saves a successful login: the user (UserDao, CoreManager) with its telephone and encoded
     * password, the access token, and the device's last user and server pin (ChatDbManager).
     *
     * @param telephone the number without area code, used when the answer carries none
     * @param password  the encoded password (CryptoUtil.encodePassword)
     * @return false, saving nothing, when the answer is not a completed login
     */
    public static boolean checkLoginResult(Context context, CoreManager coreManager, String telephone, String password,
                                           ObjectResult<LoginRegisterResult> result) {
        User user = toUser(result, telephone, password);
        if (user == null) {
            return false;
        }
        coreManager.login(user, result.getData().getAccessToken(), true);
        UserDao.getInstance().save(user);
        ChatDbManager db = ChatDbManager.getInstance(context);
        db.setLastUserId(user.getUserId());
        db.setServerPin(result.getData().getServerPin());
        return true;
    }

    /**
     * Uses the login for this run only, as requests need its token while it is still being
     * confirmed; {@link #checkLoginResult} saves it afterwards.
     */
    public static void prepareLoginInfo(Context context, CoreManager coreManager, String telephone, String password,
                                        ObjectResult<LoginRegisterResult> result) {
        User user = toUser(result, telephone, password);
        if (user != null) {
            coreManager.login(user, result.getData().getAccessToken(), false);
        }
    }

    /** Tells the app's screens that the login has ended. */
    public static void broadcastLogout(Context context) {
        context.sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(context.getPackageName()));
    }

    private static User toUser(ObjectResult<LoginRegisterResult> result, String telephone, String password) {
        LoginRegisterResult data = result == null ? null : result.getData();
        if (data == null || result.getResultCode() != Result.CODE_SUCCESS
                || TextUtils.isEmpty(data.getUserId()) || TextUtils.isEmpty(data.getAccessToken())) {
            return null;
        }
        User user = new User();
        user.setUserId(data.getUserId());
        user.setNickName(data.getNickName());
        user.setAreaCode(data.getAreaCode());
        user.setTelephone(TextUtils.isEmpty(data.getTelephone()) ? data.getAreaCode() + telephone : data.getTelephone());
        user.setPassword(password);
        user.setRealNameCertified(data.getRealNameCertified());
        return user;
    }
}
