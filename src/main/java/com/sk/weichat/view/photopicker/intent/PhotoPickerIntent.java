/*
 * Intent that opens the photo picker, whose setters each store one option as an extra under the
 * picker's own keys. They may be called in any order before the intent is started, and a repeated
 * call replaces the earlier value.
 */
package com.sk.weichat.view.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.view.photopicker.PhotoPickerActivity;
import com.sk.weichat.view.photopicker.SelectModel;

import java.util.ArrayList;

/**
 * Opens the photo picker; its answer carries the chosen paths in
 * {@link PhotoPickerActivity#EXTRA_RESULT}.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        // The mode travels as the constant's name, e.g. "MULTI", so the reader has to map it back
        // by name.
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model.name());
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setMaxTotal(int maxTotal) {
        // When this is never called, the picker reads the count as 1.
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, maxTotal);
    }

    /** The photos shown as already chosen. */
    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, paths);
    }
}
