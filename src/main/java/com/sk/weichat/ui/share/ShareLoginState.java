package com.sk.weichat.ui.share;

/**
 * What another app asked for when it opened this one, kept while the user logs in first.
 */
public class ShareLoginState {
    /** The link the other app opened (e.g. a QuickPay order), or null. */
    public static String targetUrl;
    /** The other app opened QuickPay. */
    public static boolean fromQuickPay;
}
