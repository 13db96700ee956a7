/*
 * Shows the user agreement, or a given privacy-policy URL, in a WebView and records consent. The
 * plain start shows agree and disagree buttons: agreeing stores PRIVACY_AGREED and closes, while
 * disagreeing opens a dialog whose cancel action posts a MessageLogin event, which this activity's
 * subscriber answers by finishing. A start with isGone or with a custom URL hides the buttons and
 * lets the close icon simply finish. With no web base URL configured, consent is stored and the
 * screen closes without loading anything.
 */
package com.sk.weichat.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ExtraKeys;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.view.SelectionFrame;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Locale;

public class PrivacyAgreeActivity extends BaseActivity {

    private WebView webView;

    private String privacyUrl;
    private TextView titleText;
    private ImageView closeIcon;

    /**
     * Marks this screen so BaseActivity requires neither a login nor loaded config.
     */
    public PrivacyAgreeActivity() {
        noLoginRequired();
        noConfigRequired();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyAgreeActivity.class));
    }

    // 不需要用户同意时见此处
    public static void startWithoutAgree(Context context) {
        // isGone hides the agree bar and makes the close icon just finish.
        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        intent.putExtra("isGone", true);
        context.startActivity(intent);
    }

    public static void startWithUrl(Context context, String customUrl) {
        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        // The URL travels under the key isPrivacy; a non-empty value both hides the agree bar and
        // replaces the agreement page.
        intent.putExtra("isPrivacy", customUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agree);
        privacyUrl = getIntent().getStringExtra("isPrivacy");
        initTitleBar();
        StatusBarUtil.init(this);

        View agreeButton = findViewById(R.id.rl_agree);
        // The buttons show only for the plain start: no isGone flag and no custom URL.
        agreeButton.setVisibility(getIntent().getBooleanExtra("isGone", false) || !TextUtils.isEmpty(privacyUrl) ? View.GONE : View.VISIBLE);
        webView = findViewById(R.id.mWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        final String url = coreManager.getConfig().webBaseUrl;
        // Checked before any page loads: an empty base URL counts as consent and the screen
        // closes, even when a custom URL was given.
        if (TextUtils.isEmpty(url)) {
            PreferenceUtil.putBoolean(mContext, ExtraKeys.PRIVACY_AGREED, true);
            finish();
            return;
        }
        final boolean isChinese = Locale.getDefault().getLanguage().startsWith("zh");
        // Used only when no custom URL was passed.
        final String webUrl = url + "agreement.html";

        if (!TextUtils.isEmpty(privacyUrl)) {
            webView.loadUrl(privacyUrl);
        } else {
            webView.loadUrl(webUrl);
        }

        findViewById(R.id.btnAgree).setOnClickListener(this::onAgreeClick);
        findViewById(R.id.btnDisagree).setOnClickListener(this::onDisagreeClick);
    }

    private void onAgreeClick(View view) {
        PreferenceUtil.putBoolean(mContext, ExtraKeys.PRIVACY_AGREED, true);
        finish();
    }

    private void onDisagreeClick(View view) {
        showDisagreeDialog();
    }

    private void showDisagreeDialog() {
        SelectionFrame selectionFrame = new SelectionFrame(mContext);
        // The arguments are title (none), message, then two button labels; onConfirm does nothing
        // here.
        selectionFrame.setContent(null, getString(R.string.tip_privacy_can_not_disagree), getString(R.string.btn_privacy_disagree), getString(R.string.btn_privacy_re_reading), new SelectionFrame.ActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                // MessageLogin is received by onMessageLogin below, which closes this screen.
                EventBus.getDefault().post(new MessageLogin());
            }
        });
        selectionFrame.show();
    }

    private void initTitleBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon finishes directly for isGone or a custom URL, but for the plain
                // agreement it asks for consent again through the disagree dialog.
                if (getIntent().getBooleanExtra("isGone", false)) {
                    finish();
                } else {
                    if (TextUtils.isEmpty(privacyUrl)) {
                        showDisagreeDialog();
                    } else {
                        finish();
                    }
                }
            }
        });
        titleText = findViewById(R.id.tv_title_center);
        // An empty privacyUrl shows the agreement title, otherwise the privacy-policy title.
        titleText.setText(TextUtils.isEmpty(privacyUrl) ? R.string.yonghuxieyi : R.string.title_privacy_policy);
        // The same left title view gets the close icon image.
        closeIcon = (ImageView) findViewById(R.id.iv_title_left);
        closeIcon.setImageResource(R.drawable.icon_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageLogin(MessageLogin event) {
        finish();
    }
}
