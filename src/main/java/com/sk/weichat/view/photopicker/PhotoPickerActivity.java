package com.sk.weichat.view.photopicker;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The photo picker, not built here: the plainest screen, telling how many photos may be chosen.
 * Its answer puts the chosen paths in {@link #EXTRA_RESULT}.
 */
public class PhotoPickerActivity extends BaseActivity {
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.title_select_photo, getString(R.string.tip_select_photo_max, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 1)));
    }
}
