package com.sk.weichat.helper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.util.PreferenceUtil;

/**
 * The user's privacy settings as last sent by the server (at login) or changed on the device.
 */
public class LoginSettingsHelper {
    private static final String KEY = "privacy_settings";

    /** @return the kept settings, or the defaults when none are kept */
    public static PrivacySetting getSettings(Context context) {
        PrivacySetting settings = JSON.parseObject(PreferenceUtil.getString(context, KEY), PrivacySetting.class);
        return settings == null ? new PrivacySetting() : settings;
    }

    /** Keeps the settings; null (none sent) keeps the ones there are. */
    public static void saveSettings(Context context, PrivacySetting settings) {
        if (settings != null) {
            PreferenceUtil.putString(context, KEY, JSON.toJSONString(settings));
        }
    }
}
