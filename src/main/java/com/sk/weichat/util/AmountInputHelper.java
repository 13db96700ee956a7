package com.sk.weichat.util;

import android.text.InputType;
import android.widget.EditText;

/**
 * Makes a field take a money amount: digits and one decimal point.
 */
public class AmountInputHelper {

    public static void attach(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
