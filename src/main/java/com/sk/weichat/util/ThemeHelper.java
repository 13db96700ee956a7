package com.sk.weichat.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * The app's theme colour and what follows from it: whether the theme is light (dark text on it)
 * and the tint of checkable controls.
 */
public class ThemeHelper {
    private static ThemeHelper instance;
    private final Context context;

    private ThemeHelper(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context);
        }
        return instance;
    }

    public int getPrimaryColor() {
        return ContextCompat.getColor(context, R.color.primary);
    }

    /** A light theme colour takes dark text; the test is the colour's perceived brightness. */
    public boolean isLightTheme() {
        int c = getPrimaryColor();
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return luminance > 0.6;
    }

    /** Checked: the theme colour; unchecked: grey. */
    public ColorStateList getTintList() {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{getPrimaryColor(), ContextCompat.getColor(context, R.color.unchecked_grey)});
    }
}
