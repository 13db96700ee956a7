/*
 * Colours a button with the theme's primary colour as its background tint and sets its text to
 * white.
 */
package com.sk.weichat.ui.tool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.sk.weichat.util.ThemeHelper;

/**
 * Gives a screen's main button the theme colour.
 */
public class ViewStyler {

    public static void applyStyle(Context context, Button button) {
        // A tint keeps the button's own background shape and states and only recolours it.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ThemeHelper.getInstance(context).getPrimaryColor()));
        button.setTextColor(Color.WHITE);
    }
}
