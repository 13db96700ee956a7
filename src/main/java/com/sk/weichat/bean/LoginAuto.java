package com.sk.weichat.bean;

/**
 * Login-time data the server sends with a login result.
 */
public class LoginAuto {

    /** The privacy settings as a login result carries them. */
    public static class Settings extends PrivacySetting {
    }
}
