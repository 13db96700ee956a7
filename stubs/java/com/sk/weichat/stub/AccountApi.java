/*
 * Stand-in for the app's server, its account-security calls: SMS codes (made here, kept per
 * phone and purpose, printed on the console and never sent; they expire), SMS login, password
 * reset and check, the MAC-signed check of a phone's code, phone binding, and QuickPay orders
 * paid from the balance with the pay password.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi {
    /** The phone has no account (shown to the user as the server says it). */
    public static final int CODE_NOT_REGISTERED = 100002;
    public static final int CODE_WRONG_SMS_CODE = 1040104;
    /** No code is waiting for that phone and purpose: never sent, used, or expired. */
    public static final int CODE_SMS_CODE_EXPIRED = 1040105;
    public static final int CODE_PHONE_TAKEN = 1040106;
    public static final int CODE_ORDER_INVALID = 1040201;
    public static final int CODE_WRONG_PAY_PASSWORD = 1040202;
    public static final int CODE_NO_MONEY = 1040203;
    /** The purpose of codes sent after the captcha (SMS login, forgotten password). */
    public static final String PURPOSE_AUTH = "auth";
    /** The purpose of codes sent by sendType: 5 change password, 3 change or bind a phone. */
    public static final String PURPOSE_PASSWORD = "5";
    public static final String PURPOSE_PHONE = "3";

    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;
    /** By telephone with area code and purpose, "8613800000000/auth". */
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private String lastCode;
    public long codeLifetimeMs = 5 * 60_000;
    /** Logins answer that the server supports end-to-end encrypted chat (as it does by default). */
    public boolean secureChatSupported = true;

    private static class SmsCode {
        final String code;
        final long sentAt = System.currentTimeMillis();

        SmsCode(String code) {
            this.code = code;
        }
    }

    /** An order another app created for its user to pay to {@code payee}. */
    public static class Order {
        public final String appId = "app" + Accounts.randomHex(4);
        public final String prepayId = Accounts.randomHex(8);
        public final String sign = Accounts.randomHex(8);
        public final Account payee;
        public final String desc;
        public final double money;
        public boolean paid;

        Order(Account payee, String desc, double money) {
            this.payee = payee;
            this.desc = desc;
            this.money = money;
        }

        /** The link the other app opens QuickPay with. */
        public String url() {
            return "weichat://quickpay?appId=" + appId + "&prepayId=" + prepayId + "&sign=" + sign;
        }
    }

    AccountApi(StubServer server) {
        this.server = server;
        server.route("user/sms/send", "sendSmsCodeUrl", request -> send(request, request.require("sendType")));
        server.route("user/sms/sendAuth", "sendAuthCodeUrl", this::sendAuth);
        server.route("user/login/sms", "smsLoginUrl", this::smsLogin);
        server.route("user/password/reset", "resetPasswordUrl", this::resetPassword);
        server.route("user/password/verify", "verifyPasswordUrl", this::verifyPassword);
        server.route("user/sms/verify", "verifySmsCodeUrl", this::verifyPhoneCode);
        server.route("user/telephone/bind", "bindTelephoneUrl", this::bindTelephone);
        server.route("pay/order/info", "payGetOrderInfoUrl", request -> {
            Order order = order(request);
            JSONObject info = new JSONObject();
            info.put("desc", order.desc);
            info.put("money", order.money);
            return info;
        });
        server.route("pay/order/pay", "payOrderUrl", this::pay);
    }

    /** The code waiting for the phone (with area code) and purpose, or null. */
    public String code(String telephone, String purpose) {
        synchronized (server) {
            SmsCode sms = codes.get(telephone + "/" + purpose);
            return sms == null ? null : sms.code;
        }
    }

    /** The code sent last, to any phone, or null. */
    public String lastCode() {
        synchronized (server) {
            return lastCode;
        }
    }

    public Order addOrder(Account payee, String desc, double money) {
        synchronized (server) {
            Order order = new Order(payee, desc, money);
            orders.put(order.prepayId, order);
            return order;
        }
    }

    private Object send(Request request, String purpose) {
        String telephone = request.require("areaCode") + request.require("telephone");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(telephone + "/" + purpose, new SmsCode(code));
        lastCode = code;
        System.out.println("SMS code for +" + telephone + " (" + purpose + "): " + code);
        return null;
    }

    /** A code for a registered phone, after the captcha passed (its ticket comes along). */
    private Object sendAuth(Request request) {
        request.require("ticket");
        if (server.accounts.byPhone(request.require("areaCode"), request.require("telephone")) == null) {
            throw new Failure(CODE_NOT_REGISTERED, "This phone number is not registered");
        }
        return send(request, PURPOSE_AUTH);
    }

    /** @return the code waiting for the phone and purpose; none fails the call */
    private String waitingCode(String telephone, String purpose) {
        SmsCode sms = codes.get(telephone + "/" + purpose);
        if (sms == null || System.currentTimeMillis() - sms.sentAt >= codeLifetimeMs) {
            throw new Failure(CODE_SMS_CODE_EXPIRED, "The verification code has expired");
        }
        return sms.code;
    }

    private void checkCode(String telephone, String purpose, String code) {
        if (!waitingCode(telephone, purpose).equals(code)) {
            throw new Failure(CODE_WRONG_SMS_CODE, "Wrong verification code");
        }
    }

    private Object smsLogin(Request request) {
        String areaCode = request.require("areaCode");
        Account account = server.accounts.byPhone(areaCode, request.require("telephone"));
        if (account == null) {
            throw new Failure(CODE_NOT_REGISTERED, "This phone number is not registered");
        }
        checkCode(account.telephone(), PURPOSE_AUTH, request.require("smsCode"));
        JSONObject data = server.core.loginResult(account, request.param("serial"));
        // A login waiting for confirmation is sent again with the same code once confirmed.
        if (!data.containsKey("authKey")) {
            codes.remove(account.telephone() + "/" + PURPOSE_AUTH);
            data.put("isSupportSecureChat", secureChatSupported ? 1 : 0);
        }
        return data;
    }

    /**
     * The forgotten-password screen names the phone by area code and number and sends the
     * captcha code as randcode; the logged-in change-password screen sends its telephone with
     * area code and the sendType 5 code as smsCode.
     */
    private Object resetPassword(Request request) {
        String newPassword = request.require("newPassword");
        Account account;
        String purpose;
        if (request.param("randcode") != null) {
            account = server.accounts.byPhone(request.require("areaCode"), request.require("telephone"));
            if (account == null) {
                throw new Failure(CODE_NOT_REGISTERED, "This phone number is not registered");
            }
            purpose = PURPOSE_AUTH;
        } else {
            account = request.account();
            if (!account.telephone().equals(request.require("telephone"))) {
                throw new Failure(CODE_WRONG_SMS_CODE, "Wrong verification code");
            }
            purpose = PURPOSE_PASSWORD;
        }
        String code = purpose.equals(PURPOSE_AUTH) ? request.require("randcode") : request.require("smsCode");
        checkCode(account.telephone(), purpose, code);
        codes.remove(account.telephone() + "/" + purpose);
        account.setEncodedPassword(newPassword);
        return null;
    }

    private Object verifyPassword(Request request) {
        if (!request.account().checkPassword(request.require("password"))) {
            throw new Failure(CoreApi.CODE_WRONG_PASSWORD, "Wrong password");
        }
        return null;
    }

    /** The code sent to the user's phone, proven by a MAC keyed with it; the code is not sent. */
    private Object verifyPhoneCode(Request request) {
        Account account = request.account();
        String code = waitingCode(account.telephone(), PURPOSE_PHONE);
        String text = "MAC_KEY_PLACEHOLDER" + account.userId + account.serverPin + request.require("salt");
        if (!mac(text, code).equals(request.require("mac"))) {
            throw new Failure(CODE_WRONG_SMS_CODE, "Wrong verification code");
        }
        codes.remove(account.telephone() + "/" + PURPOSE_PHONE);
        return null;
    }

    private static String mac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the telephone (area code in front) whose sendType 3 code the user got. */
    private Object bindTelephone(Request request) {
        Account account = request.account();
        String areaCode = request.require("areaCode");
        String telephone = request.require("telephone");
        checkCode(telephone, PURPOSE_PHONE, request.require("smsCode"));
        String phone = telephone.substring(areaCode.length());
        Account owner = server.accounts.byPhone(areaCode, phone);
        if (owner != null && owner != account) {
            throw new Failure(CODE_PHONE_TAKEN, "This phone number is bound to another account");
        }
        codes.remove(telephone + "/" + PURPOSE_PHONE);
        account.areaCode = areaCode;
        account.phone = phone;
        return null;
    }

    private Order order(Request request) {
        request.account();
        Order order = orders.get(request.require("prepayId"));
        if (order == null || !order.appId.equals(request.param("appId")) || !order.sign.equals(request.param("sign"))
                || order.paid) {
            throw new Failure(CODE_ORDER_INVALID, "This order is not valid");
        }
        return order;
    }

    private Object pay(Request request) {
        Order order = order(request);
        Account account = request.account();
        if (!account.checkPayPassword(request.require("password"))) {
            throw new Failure(CODE_WRONG_PAY_PASSWORD, "Wrong payment password");
        }
        if (account.balance < order.money) {
            throw new Failure(CODE_NO_MONEY, "Not enough balance");
        }
        account.balance -= order.money;
        order.payee.balance += order.money;
        order.paid = true;
        return null;
    }
}
