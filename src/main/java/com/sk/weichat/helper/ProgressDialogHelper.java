package com.sk.weichat.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sk.weichat.R;
import com.sk.weichat.view.TipDialog;

/**
 * The one "please wait" dialog of the app (showing another replaces it) and a one-button tip.
 */
public class ProgressDialogHelper {
    private static Dialog dialog;

    /** Shows "please wait" until {@link #dismiss()}; Back closes it. */
    public static void show(Context context) {
        showMessage(context, context.getString(R.string.please_wait), null);
    }

    /**
     * Shows the message with a spinner until {@link #dismiss()}.
     *
     * @param onCancel called when the user closes it (Back); may be null
     */
    public static void showMessage(Context context, String message, DialogInterface.OnCancelListener onCancel) {
        dismiss();
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(onCancel);
        progress.show();
        dialog = progress;
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // Its screen is gone already, and the dialog with it.
            }
            dialog = null;
        }
    }

    /** A message the user confirms with one button. */
    public static void tip(Context context, String message) {
        TipDialog tip = new TipDialog(context);
        tip.setMessage(message);
        tip.show();
    }
}
