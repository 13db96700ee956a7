package com.sk.weichat.ui;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The signed-in app's main screen; a plain screen here, its tabs are not part of this build.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.app_name, null);
    }
}
