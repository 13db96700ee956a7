/*
 * Stand-in for the Alipay SDK's authorisation (no registry serves it): the Alipay app cannot be
 * reached here, so the user never authorises the app. Only a test's own call (authorizeNext)
 * makes the next authorisation go through.
 */
package com.sk.weichat.stub;

import android.app.Activity;

public class AlipayStandIn {
    private static String nextAuthCode;

    /** The next authorisation succeeds with this auth code. */
    public static void authorizeNext(String authCode) {
        nextAuthCode = authCode;
    }

    /**
     * Asks the user to let the app use their Alipay account.
     *
     * @return the auth code, or null: not authorised
     */
    public static String auth(Activity activity, String authInfo) {
        String authCode = nextAuthCode;
        nextAuthCode = null;
        return authCode;
    }
}
