package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sk.weichat.R;
import com.sk.weichat.ui.account.LoginHistoryActivity;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Every screen's base. It gives the screen its context and the CoreManager, and:
 * <ul>
 * <li>a screen that needs a login (the default; {@link #noLoginRequired()} in the constructor
 * opts out), opened while logged out, opens the login history instead and closes;</li>
 * <li>a screen that needs the config (the default; {@link #noConfigRequired()}) fetches it once
 * per run, in the background, using the kept one meanwhile;</li>
 * <li>a screen whose class declares {@code @Subscribe} methods is on the EventBus while it
 * lives.</li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected CoreManager coreManager;
    /** Set before super.onCreate to have the window run activity transitions. */
    protected boolean isTransitionEnabled;

    private boolean loginRequired = true;
    private boolean configRequired = true;

    protected void noLoginRequired() {
        loginRequired = false;
    }

    protected void noConfigRequired() {
        configRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isTransitionEnabled) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = CoreManager.getInstance(this);
        ActivityStack.getInstance().push(this);
        if (declaresSubscriber()) {
            EventBus.getDefault().register(this);
        }
        if (configRequired && !coreManager.isConfigFetched()) {
            coreManager.fetchConfig(null);
        }
        if (loginRequired && !coreManager.isLogin()) {
            startActivity(new Intent(this, LoginHistoryActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Makes this the plainest screen: the shared title bar with its title (its back arrow
     * closes the screen) and {@code text} (may be null) below.
     */
    protected void setPlainContent(int titleRes, CharSequence text) {
        setContentView(R.layout.activity_plain);
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.tv_title_center)).setText(titleRes);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView textView = findViewById(R.id.plain_text);
        textView.setText(text);
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private boolean declaresSubscriber() {
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
