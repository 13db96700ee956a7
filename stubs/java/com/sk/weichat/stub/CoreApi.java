/*
 * Stand-in for the app's server, its core calls: the config, password login (with the wait for
 * a login from a new device to be confirmed elsewhere, polled by auth key) and user info.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.util.HashMap;
import java.util.Map;

public class CoreApi {
    public static final int CODE_WRONG_PASSWORD = 1040101;
    /** The waiting login was confirmed: log in again. */
    public static final int CODE_AUTH_CONFIRMED = 101987;
    /** The login still waits for confirmation: ask again later. */
    public static final int CODE_AUTH_WAITING = 101988;
    /** No login waits under that key (never, or already confirmed). */
    public static final int CODE_AUTH_UNKNOWN = 101989;

    private final StubServer server;
    /** Logins waiting for confirmation, by auth key. */
    private final Map<String, WaitingLogin> waiting = new HashMap<>();

    private static class WaitingLogin {
        final Account account;
        final String device;
        boolean confirmed;

        WaitingLogin(Account account, String device) {
            this.account = account;
            this.device = device;
        }
    }

    CoreApi(StubServer server) {
        this.server = server;
        server.route("config", null, request -> server.configJson());
        server.route("user/login", "loginUrl", this::login);
        server.route("user/login/check", "checkAuthLoginUrl", this::checkLogin);
        server.route("user/get", "userInfoUrl", request -> request.account().toUserJson());
    }

    private Object login(Request request) {
        Account account = server.accounts.byPhone(request.require("areaCode"), request.require("telephone"));
        if (account == null || !account.checkPassword(request.require("password"))) {
            throw new Failure(CODE_WRONG_PASSWORD, "Wrong phone number or password");
        }
        return loginResult(account, request.param("serial"));
    }

    /**
     * The answer to a login of the account from the device (its serial): a new access token and
     * the user's data, or, from a device the account has not trusted yet while it asks for that,
     * only an auth key to poll until the login is confirmed ({@link #confirmLogin}).
     */
    public JSONObject loginResult(Account account, String device) {
        JSONObject data = new JSONObject();
        if (account.confirmNewDevices && !account.trustedDevices.contains(device)) {
            String authKey = Accounts.randomHex(8);
            waiting.put(authKey, new WaitingLogin(account, device));
            data.put("authKey", authKey);
            return data;
        }
        data.putAll(account.toUserJson());
        data.put("access_token", server.accounts.issueToken(account));
        data.put("payPassword", account.hasPayPassword() ? "1" : "0");
        data.put("walletUserNo", account.walletUserNo);
        data.put("isupdate", 0);
        data.put("serverPin", account.serverPin);
        data.put("settings", account.settings);
        return data;
    }

    /** The user confirms, on another device, the logins of this account that are waiting. */
    public void confirmLogin(String userId) {
        synchronized (server) {
            for (WaitingLogin login : waiting.values()) {
                if (login.account.userId.equals(userId)) {
                    login.confirmed = true;
                    login.account.trustedDevices.add(login.device);
                }
            }
        }
    }

    private Object checkLogin(Request request) {
        String authKey = request.require("authKey");
        WaitingLogin login = waiting.get(authKey);
        if (login == null) {
            throw new Failure(CODE_AUTH_UNKNOWN, "This login has expired, please log in again");
        }
        if (!login.confirmed) {
            throw new Failure(CODE_AUTH_WAITING, "Waiting for the login to be confirmed");
        }
        waiting.remove(authKey);
        throw new Failure(CODE_AUTH_CONFIRMED, "Login confirmed");
    }
}
