package com.sk.weichat.util.secure.chat;

import com.sk.weichat.util.secure.CryptoUtil;

/**
 * The key of one message's encrypted content, made from its packet id (hex MD5), so that each
 * message has its own.
 */
public class PacketKeyUtils {

    public static String getPacketKey(String packetId) {
        return CryptoUtil.encodePassword(packetId);
    }
}
