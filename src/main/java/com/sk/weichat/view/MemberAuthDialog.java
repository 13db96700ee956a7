/*
 * Shows two checkboxes preset from the admin's current rights and hands the edited pair back as 1
 * or 0 each. Confirm dismisses without cancelling, so onCancel is heard only from the Cancel
 * button or Back.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import com.sk.weichat.R;

/**
 * Chooses a group admin's rights: adding members and deleting messages (1 allowed, 0 not).
 * Confirm hands the choice on; Cancel and Back report onCancel.
 */
public class MemberAuthDialog extends Dialog {
    private final int mutAdd;
    private final int destroyMsg;
    private final AuthListener listener;

    public interface AuthListener {
        void onAuthSelected(int allowMutAdd, int allowDestroy);

        void onCancel();
    }

    public MemberAuthDialog(Context context, int mutAdd, int destroyMsg, AuthListener listener) {
        super(context, R.style.BottomDialog);
        this.mutAdd = mutAdd;
        this.destroyMsg = destroyMsg;
        this.listener = listener;
        setOnCancelListener(dialog -> listener.onCancel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_auth);
        CheckBox mutAddBox = findViewById(R.id.allow_mutAdd_cb);
        CheckBox destroyBox = findViewById(R.id.allow_destroy_cb);
        // Only exactly 1 checks a box. For example, a stored 2 shows unchecked and, if confirmed
        // unchanged, is sent back as 0.
        mutAddBox.setChecked(mutAdd == 1);
        destroyBox.setChecked(destroyMsg == 1);
        findViewById(R.id.cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the callback, and through dismiss rather than cancel,
            // so the cancel listener set in the constructor stays silent.
            dismiss();
            listener.onAuthSelected(mutAddBox.isChecked() ? 1 : 0, destroyBox.isChecked() ? 1 : 0);
        });
    }
}
