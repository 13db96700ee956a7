/*
 * Stand-in for the app's server, its pay-password checks: the checkPayPasswordUrl call, and the
 * check of a request signed with the pay password (PasswordDialogHelper.signRequest) that the
 * pay calls (transfers, withdrawals) make before they move money.
 */
package com.sk.weichat.stub;

import com.sk.weichat.stub.Accounts.Account;
import com.sk.weichat.stub.StubServer.Failure;
import com.sk.weichat.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayApi {
    public static final int CODE_WRONG_PAY_PASSWORD = 104002;
    public static final int CODE_WRONG_SIGNATURE = 104003;

    PayApi(StubServer server) {
        server.route("user/payPassword/check", "checkPayPasswordUrl", request -> {
            checkPayPassword(request);
            return null;
        });
    }

    /**
     * @return the caller's account (access_token) when {@code payPassword}
     * (PasswordEncryptor.encrypt) is its pay password; else the call fails
     */
    public Account checkPayPassword(Request request) {
        Account account = request.account();
        if (!account.checkPayPassword(decrypt(account.userId, request.require("payPassword")))) {
            throw new Failure(CODE_WRONG_PAY_PASSWORD, "Wrong payment password");
        }
        return account;
    }

    /**
     * As checkPayPassword, and {@code secret} must be the request's signature over
     * {@code signData} (which the caller builds from the request's own values, as the app did).
     */
    public Account checkSigned(Request request, String signData) {
        Account account = checkPayPassword(request);
        try {
            String encoded = decrypt(account.userId, request.param("payPassword"));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(md5(account.userId + encoded), "HmacSHA256"));
            StringBuilder secret = new StringBuilder();
            for (byte b : mac.doFinal(signData.getBytes(StandardCharsets.UTF_8))) {
                secret.append(String.format("%02x", b));
            }
            if (!secret.toString().equals(request.param("secret"))) {
                throw new Failure(CODE_WRONG_SIGNATURE, "The request's signature is wrong");
            }
            return account;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the pay password's encoding, or "" when it cannot be read */
    private static String decrypt(String userId, String payPassword) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(userId), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(payPassword)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] md5(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
