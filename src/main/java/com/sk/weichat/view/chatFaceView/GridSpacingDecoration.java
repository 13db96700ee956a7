/*
 * Gives every grid cell spacing on its left and bottom, and removes the left gap from cells whose
 * layout position is a multiple of six.
 */
package com.sk.weichat.view.chatFaceView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = spacing;
        outRect.bottom = spacing;

        // 每行第一列不留左间距
        if (parent.getChildLayoutPosition(view) % 6 == 0) {
            outRect.left = 0;
        }
    }
}
