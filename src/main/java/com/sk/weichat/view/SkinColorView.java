/*
 * A plain View whose background is filled with the theme's primary color. Every constructor sets
 * this color once, through applyTheme. Because the color is read only at construction, an existing
 * instance keeps it after a theme change.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.sk.weichat.util.ThemeHelper;

public class SkinColorView extends View {

    public SkinColorView(Context context) {
        super(context);
        applyTheme();
    }

    public SkinColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SkinColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    /**
     * This constructor exists only on API 21 and above, the same as the four-argument View
     * constructor it forwards to.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SkinColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTheme();
    }

    private void applyTheme() {
        setBackgroundColor(ThemeHelper.getInstance(getContext()).getPrimaryColor());
    }

}
