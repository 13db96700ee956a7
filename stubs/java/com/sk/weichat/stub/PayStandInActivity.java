/*
 * Stand-in for the payment clients the Sandpay cashier (com.pay.paytypelibrary.PayUtil) and
 * UnionPay (com.unionpay.UPPayAssistEx) open: no payment service can be reached here, so it
 * answers at once, as a user who left the client would: "pay_result" = "cancel". Only a test's
 * own call (answerNext) makes it answer otherwise, e.g. "success".
 */
package com.sk.weichat.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayStandInActivity extends Activity {
    private static String nextAnswer = "cancel";

    /** The next payment answers this ("success", "fail", "cancel"), the ones after it "cancel". */
    public static void answerNext(String payResult) {
        nextAnswer = payResult;
    }

    /** Opens the stand-in client; its answer comes back to the activity's onActivityResult. */
    public static void pay(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayStandInActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", nextAnswer));
        nextAnswer = "cancel";
        finish();
    }
}
