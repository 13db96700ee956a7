/*
 * Shows a form field's error text in the error colour and starts hidden. showError sets the text
 * and reveals the line; hideError clears it and removes it from the layout.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * A form's error line under its field: hidden until there is an error to show.
 */
public class CheckErrorMsg extends AppCompatTextView {

    public CheckErrorMsg(Context context) {
        this(context, null);
    }

    public CheckErrorMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ContextCompat.getColor(context, R.color.error_red));
        // GONE rather than INVISIBLE, so the empty line takes no space until an error appears.
        setVisibility(GONE);
    }

    public void showError(String message) {
        setText(message);
        setVisibility(View.VISIBLE);
    }

    public void hideError() {
        setText("");
        setVisibility(View.GONE);
    }
}
