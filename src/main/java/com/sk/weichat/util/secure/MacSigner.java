package com.sk.weichat.util.secure;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request's text with a key the server also knows, so a secret (e.g. an SMS code) is
 * proven without being sent.
 */
public class MacSigner {

    /** @return the Base64 HMAC-SHA256 of {@code data} under {@code key} */
    public static String sign(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
