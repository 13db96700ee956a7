package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The pay password's input: a hidden-digit field (its length and input type in the layout).
 */
public class PasswordInputView extends AppCompatEditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
