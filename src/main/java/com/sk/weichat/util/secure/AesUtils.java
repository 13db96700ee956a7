package com.sk.weichat.util.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 as the server encrypts message contents: Base64 of the 16-byte IV followed by
 * the cipher text.
 */
public class AesUtils {

    /** @throws Exception when the content is not such a text or not encrypted with this key */
    public static String decrypt(String content, byte[] key) throws Exception {
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
