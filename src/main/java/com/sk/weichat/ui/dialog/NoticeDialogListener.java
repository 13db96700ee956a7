package com.sk.weichat.ui.dialog;

import com.sk.weichat.view.OneButtonDialog;

/**
 * What the app notice's reader does: confirms it (its button) or closes it (Back).
 */
public interface NoticeDialogListener extends OneButtonDialog.OnDialogClickListener {
}
