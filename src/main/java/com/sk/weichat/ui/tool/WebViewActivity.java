/*
 * Loads the URL from the "url" extra into a WebView, using the URL itself as the screen title. The
 * screen can be opened without a login. It also has a static helper that turns a URL's query
 * string into a map.
 */
package com.sk.weichat.ui.tool;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the web page given in the "url" extra.
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";

    public WebViewActivity() {
        noLoginRequired();
    }

    /** The query parameters of a URL, decoded; a null or unparsable URL gives an empty map. */
    public static Map<String, Object> parseUrlParams(String url) {
        Map<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:a@b" have no query part, and Uri.getQueryParameterNames
        // throws for them, so they return the empty map.
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // When a name repeats, getQueryParameter keeps only the first value: "?a=1&a=2" gives
            // a=1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra(EXTRA_URL);
        ((TextView) findViewById(R.id.tv_title_center)).setText(url);
        WebView webView = findViewById(R.id.web_view);
        // Without a WebViewClient, links would be handed to an outside browser; with it, they load
        // in this view.
        webView.setWebViewClient(new WebViewClient());
        // With no URL the page stays blank, and the title shows nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
