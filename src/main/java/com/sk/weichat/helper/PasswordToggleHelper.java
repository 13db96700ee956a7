/*
 * Makes a password field's transformation follow a toggle's checked state, both on every change
 * and once when bound.
 */
package com.sk.weichat.helper;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ToggleButton;

/**
 * An eye toggle beside a password field: checked shows the password, unchecked hides it.
 */
public class PasswordToggleHelper {

    public static void bind(final EditText passwordEdit, ToggleButton toggle) {
        toggle.setOnCheckedChangeListener((button, checked) -> {
            passwordEdit.setTransformationMethod(checked
                    ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Keeps the cursor at the end of the text after the transformation is swapped.
            passwordEdit.setSelection(passwordEdit.getText().length());
        });
        // The listener fires only on changes, so this makes the field match a toggle that is
        // already checked.
        passwordEdit.setTransformationMethod(toggle.isChecked()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }
}
