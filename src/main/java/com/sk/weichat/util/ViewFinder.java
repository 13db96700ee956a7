/*
 * Looks up a view by id under a parent and casts it to the caller's target type; a wrong type
 * throws at that assignment.
 */
package com.sk.weichat.util;

import android.view.View;

/**
 * Typed findViewById for list rows.
 */
public class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
