package com.sk.weichat.util;

/**
 * Keys of extras, fragment arguments and preferences that several screens share.
 */
public class ExtraKeys {
    /** Preference: the user agreed to the user agreement. */
    public static final String PRIVACY_AGREED = "privacy_agreed";
    /** Emoji page arguments: the page's name, its type label and the label's icon. */
    public static final String EMOJI_NAME = "emoji_name";
    public static final String EMOJI_TYPE = "emoji_type";
    public static final String EMOJI_ICON = "emoji_icon";

    private ExtraKeys() {
    }
}
