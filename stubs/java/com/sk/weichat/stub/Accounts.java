/*
 * Stand-in for the app's server, its accounts: users with salted password hashes, phone numbers,
 * a pay-password hash, a balance, privacy settings, and the access tokens of their logins.
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Account> byId = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 100001;

    public static class Account {
        public final String userId;
        public String nickName;
        public String areaCode;
        /** Without the area code, e.g. "13800000000"; empty for none. */
        public String phone;
        public double balance;
        public int realNameCertified;
        public int walletUserNo;
        public int userType;
        /** Privacy settings, e.g. showBalance (1 shown, 0 masked). */
        public final JSONObject settings = new JSONObject();
        /** A secret shared with the user's device at login. */
        public final String serverPin = randomHex(8);
        /** A login from a device not yet trusted waits for confirmation (an auth key). */
        public boolean confirmNewDevices;
        public final Set<String> trustedDevices = new HashSet<>();
        private final String salt = randomHex(8);
        private String passwordHash;
        private String payPasswordHash;

        Account(String userId) {
            this.userId = userId;
            settings.put("showBalance", 1);
        }

        /** The phone as the app keeps it, area code in front, e.g. "8613800000000". */
        public String telephone() {
            return phone == null || phone.isEmpty() ? "" : areaCode + phone;
        }

        public void setPassword(String plain) {
            passwordHash = hash(encode(plain));
        }

        /** @param encoded as the app sends it (encode) */
        public void setEncodedPassword(String encoded) {
            passwordHash = hash(encoded);
        }

        /** @param encoded as the app sends it (encode) */
        public boolean checkPassword(String encoded) {
            return passwordHash != null && passwordHash.equals(hash(encoded));
        }

        /** @param plain null removes the pay password */
        public void setPayPassword(String plain) {
            payPasswordHash = plain == null ? null : hash(encode(plain));
        }

        public boolean hasPayPassword() {
            return payPasswordHash != null;
        }

        /** @param encoded as the app sends it (encode) */
        public boolean checkPayPassword(String encoded) {
            return payPasswordHash != null && payPasswordHash.equals(hash(encoded));
        }

        private String hash(String encoded) {
            return hex("SHA-256", salt + encoded);
        }

        /** The user as the app's User reads it. */
        public JSONObject toUserJson() {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("nickName", nickName);
            json.put("areaCode", areaCode);
            json.put("telephone", telephone());
            json.put("balance", balance);
            json.put("realNameCertified", realNameCertified);
            json.put("userType", userType);
            return json;
        }
    }

    /** Creates an account; {@code phone} without the area code. */
    public synchronized Account add(String areaCode, String phone, String password, String nickName) {
        Account account = new Account(String.valueOf(nextId++));
        account.areaCode = areaCode;
        account.phone = phone;
        account.nickName = nickName;
        account.setPassword(password);
        byId.put(account.userId, account);
        return account;
    }

    /** Creates an account from "AREACODE:PHONE:PASSWORD:NICKNAME". */
    public Account add(String spec) {
        String[] parts = spec.split(":", 4);
        return add(parts[0], parts[1], parts[2], parts[3]);
    }

    public synchronized Account byId(String userId) {
        return byId.get(userId);
    }

    /** @return the account with this phone, or null */
    public synchronized Account byPhone(String areaCode, String phone) {
        for (Account account : byId.values()) {
            if (account.areaCode.equals(areaCode) && phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** A new access token for the account; its earlier ones stay valid. */
    public synchronized String issueToken(Account account) {
        String token = randomHex(16);
        tokens.put(token, account.userId);
        return token;
    }

    /** @return the token's account, or null for an unknown (or null) token */
    public synchronized Account byToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : byId.get(userId);
    }

    /** How the app encodes a password before sending it: hex MD5. */
    public static String encode(String plain) {
        return hex("MD5", plain);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String hex(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
