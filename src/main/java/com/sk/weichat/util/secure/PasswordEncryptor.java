package com.sk.weichat.util.secure;

import android.util.Base64;

import com.sk.weichat.util.SecretKeyUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * How a pay password leaves the device: its encoding (CryptoUtil) encrypted for the user, so the
 * server can check it against the pay password it keeps.
 */
public class PasswordEncryptor {

    /** @return Base64 of AES (key: MD5 of the user id) over CryptoUtil.encodePassword(password) */
    public static String encrypt(String userId, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKeyUtils.createKey(userId), "AES"));
            byte[] encrypted = cipher.doFinal(CryptoUtil.encodePassword(password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
