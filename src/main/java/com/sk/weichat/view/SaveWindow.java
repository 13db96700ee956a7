package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sk.weichat.R;

/**
 * The options for an image: edit, save, forward and scan its QR code. Each option's click goes to
 * the given listener, which tells them apart by view id.
 */
public class SaveWindow extends Dialog {
    private final boolean fromChat;
    private final boolean qrCodeFound;
    private final View.OnClickListener listener;

    /**
     * @param fromChat    a chat's image: it can also be edited and forwarded
     * @param qrCodeFound a QR code was found in it; else its option is dimmed (tapping it tells so)
     */
    public SaveWindow(Context context, boolean fromChat, boolean qrCodeFound, View.OnClickListener listener) {
        super(context, R.style.BottomDialog);
        this.fromChat = fromChat;
        this.qrCodeFound = qrCodeFound;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_window);
        for (int id : new int[]{R.id.edit_image, R.id.save_image, R.id.forward_image, R.id.identification_qr_code}) {
            findViewById(id).setOnClickListener(listener);
        }
        findViewById(R.id.edit_image).setVisibility(fromChat ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward_image).setVisibility(fromChat ? View.VISIBLE : View.GONE);
        findViewById(R.id.identification_qr_code).setAlpha(qrCodeFound ? 1f : 0.4f);
    }
}
