package com.sk.weichat.util.secure;

import java.nio.charset.StandardCharsets;

/**
 * A typed secret (e.g. an SMS code) as key bytes for MacSigner.
 */
public class StringToBytes {

    /** @return the text's UTF-8 bytes */
    public static byte[] convert(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
