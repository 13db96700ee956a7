package com.sk.weichat.ui.message;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.helper.ProgressDialogHelper;
import com.sk.weichat.ui.tool.WebViewActivity;

/**
 * Acts on a scanned QR code: a web address opens in the web view, other text is shown.
 */
public class QrCodeHelper {

    public static void handleResult(Context context, String result) {
        if (result.startsWith("http://") || result.startsWith("https://")) {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, result));
        } else {
            ProgressDialogHelper.tip(context, result);
        }
    }
}
