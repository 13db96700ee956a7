package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon on the theme-coloured title bar (beside SkinTextView).
 */
public class SkinImageView extends AppCompatImageView {

    public SkinImageView(Context context) {
        super(context);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
