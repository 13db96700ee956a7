/*
 * Stand-in for the UnionPay client SDK (no registry serves it): hands the transaction number to
 * the stand-in payment client (PayStandInActivity), which answers unpaid ("cancel").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;

import com.sk.weichat.stub.PayStandInActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    /** @param tn the server's transaction number; @param mode "00" production */
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        PayStandInActivity.pay((Activity) context, REQUEST_CODE);
    }
}
