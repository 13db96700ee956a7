package com.sk.weichat.view;

import android.content.Context;

/**
 * A message with one button: the button confirms, Back cancels.
 */
public class OneButtonDialog extends TipDialog {

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    public OneButtonDialog(Context context, String message, OnDialogClickListener listener) {
        super(context);
        setMessage(message, listener::onConfirm);
        setOnCancelListener(dialog -> listener.onCancel());
    }
}
