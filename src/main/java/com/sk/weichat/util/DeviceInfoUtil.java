package com.sk.weichat.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device facts sent with a login.
 */
public class DeviceInfoUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's Android id: the hardware serial needs a permission apps no longer get.
     */
    public static String getSerial(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
