/*
 * Stand-in for the Sandpay cashier SDK (no registry serves it): hands the order to the stand-in
 * payment client (PayStandInActivity), which answers unpaid ("cancel") with request code 100.
 */
package com.pay.paytypelibrary;

import android.app.Activity;

import com.sk.weichat.stub.PayStandInActivity;

public class PayUtil {
    public static final int REQUEST_CODE = 100;

    /** @param orderJson the order the server created (cashierPayUrl) */
    public static void CashierPay(Activity activity, String orderJson) {
        PayStandInActivity.pay(activity, REQUEST_CODE);
    }
}
