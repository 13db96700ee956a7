package com.sk.weichat;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.util.PreferenceUtil;

/**
 * Where the app's server is. The address is a setting; its default is this machine. Every other
 * URL comes from the config the server hands out (ConfigBean).
 */
public class ConfigUrls {
    private static final String KEY_SERVER_ADDRESS = "server_address";
    public static final String DEFAULT_SERVER_ADDRESS = "http://localhost:8092/";

    public static String getServerAddress(Context context) {
        String address = PreferenceUtil.getString(context, KEY_SERVER_ADDRESS);
        return TextUtils.isEmpty(address) ? DEFAULT_SERVER_ADDRESS : address;
    }

    /** @param address e.g. "http://localhost:8092/", with the trailing slash */
    public static void setServerAddress(Context context, String address) {
        PreferenceUtil.putString(context, KEY_SERVER_ADDRESS, address);
    }

    public static String getConfigUrl(Context context) {
        return getServerAddress(context) + "config";
    }
}
