package com.sk.weichat.view.imageedit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The image editor, not built here: the plainest screen, showing which image it would edit.
 * Its answer is RESULT_OK once the edited image is at the save path.
 */
public class IMGEditActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    public static void startForResult(Activity activity, Uri imageUri, String savePath, int requestCode) {
        activity.startActivityForResult(new Intent(activity, IMGEditActivity.class)
                .putExtra(EXTRA_IMAGE_URI, imageUri)
                .putExtra(EXTRA_IMAGE_SAVE_PATH, savePath), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.title_edit_image, String.valueOf(getIntent().getParcelableExtra(EXTRA_IMAGE_URI)));
    }
}
