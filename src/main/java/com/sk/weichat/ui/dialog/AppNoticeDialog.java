package com.sk.weichat.ui.dialog;

import android.content.Context;

import com.sk.weichat.view.OneButtonDialog;

/**
 * The notice the server's config carries (appNotice), shown until the user confirms it.
 */
public class AppNoticeDialog extends OneButtonDialog {

    public AppNoticeDialog(Context context, String notice, NoticeDialogListener listener) {
        super(context, notice, listener);
    }
}
