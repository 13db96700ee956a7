/*
 * Wraps the platform checked-change callback so listeners receive the SwitchButton itself instead
 * of a plain CompoundButton.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch. Its listener hears every change, a tap's and setChecked's alike.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // A null listener clears the callback rather than wrapping null.
        super.setOnCheckedChangeListener(listener == null ? null : (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
