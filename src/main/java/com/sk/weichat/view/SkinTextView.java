/*
 * A text view whose color follows the theme's light flag: black on a light theme and white
 * otherwise. Each constructor calls applyTheme once, so the color is fixed when the view is
 * created.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ThemeHelper;

public class SkinTextView extends AppCompatTextView {

    public SkinTextView(Context context) {
        super(context);
        applyTheme();
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        // This runs after super has applied the XML attributes, so it replaces any textColor given
        // in the layout.
        if (ThemeHelper.getInstance(getContext()).isLightTheme()) {
            setTextColor(getContext().getResources().getColorStateList(R.color.black));
        } else {
            setTextColor(getContext().getResources().getColorStateList(R.color.white));
        }
    }

}
