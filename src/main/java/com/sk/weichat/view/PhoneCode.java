/*
 * An SMS code field limited to six digits. It reports every edit to its listener through onInput
 * and, whenever the text reaches six characters, calls onComplete with the code. Edits made before
 * setOnInputListener, or while no listener is set, are not reported.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field for an SMS code: tells its listener of each change, and of the code once all its
 * digits are in.
 */
public class PhoneCode extends AppCompatEditText {
    /** The server's codes have this many digits. */
    private static final int LENGTH = 6;
    private OnInputListener listener;

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters from the layout; the length cap keeps the text from
        // passing six, so onComplete always gets the full code.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                // onInput comes first on every change, including clearCode's empty text. For
                // example, typing the sixth digit gives onInput and then onComplete("123456"), and
                // deleting and retyping that digit fires onComplete again.
                listener.onInput();
                if (s.length() == LENGTH) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public String getPhoneCode() {
        return getText().toString();
    }

    public void clearCode() {
        setText("");
    }

    public void showSoftInput() {
        // Focus is requested first because the input method shows only for the focused view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
