/*
 * Requests are built in two stages. The Builder gathers the URL and parameters, and build adds the
 * token and salt before freezing them into a RequestCall. execute then turns the non-null
 * parameters into a form body and enqueues it on the one shared client. Every outcome, including a
 * bad URL, an HTTP error or an unreadable body, ends in exactly one callback call posted to the
 * main thread.
 */
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ServerTimeUtil;
import com.xuan.xuanhttplibrary.okhttp.callback.AbstractCallback;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Requests to the app's server:
 * {@code HttpUtils.request().url(u).params(map).param(k, v).build().execute(callback)}.
 * Each request is a form POST; the answer reaches the callback on the main thread.
 */
public class HttpUtils {
    /**
     * Shared by every request: 10 s to connect and 15 s per read. AppHarness reads this field by
     * its name, CLIENT, to wait for calls in flight.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static Builder request() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        /**
         * Keeps the order of adding; putting a name again replaces its value but keeps its first
         * place. RequestCall holds this same map, so builder calls after build still change what
         * execute sends.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** Adds these parameters; a null value is not sent. */
        public Builder params(Map<String, String> params) {
            if (params != null) {
                // Null values are copied too; they are dropped only when execute builds the body.
                this.params.putAll(params);
            }
            return this;
        }

        public Builder param(String name, String value) {
            params.put(name, value);
            return this;
        }

        /** Sends the access token (when logged in), nothing else added. */
        public RequestCall build() {
            return buildWithOptions(true, false);
        }

        /**
         * @param withToken adds "access_token" when logged in and the caller did not
         * @param withSalt  adds "salt", the server time in ms, unless the caller did
         */
        public RequestCall buildWithOptions(boolean withToken, boolean withSalt) {
            CoreManager coreManager = CoreManager.getInstance(MyApplication.getInstance());
            // containsKey is true for a key set to null, so param("access_token", null) stops the
            // token from being added and no token is sent at all.
            if (withToken && !params.containsKey("access_token") && coreManager.isLogin()) {
                params.put("access_token", coreManager.getSelfStatus().accessToken);
            }
            if (withSalt && !params.containsKey("salt")) {
                params.put("salt", String.valueOf(ServerTimeUtil.now()));
            }
            return new RequestCall(url, params);
        }
    }

    public static class RequestCall {
        private final String url;
        private final Map<String, String> params;

        RequestCall(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        public <R extends Result> void execute(final AbstractCallback<R> callback) {
            // Made here so that both the early URL error and the OkHttp callback threads hand
            // their result to the main thread.
            final Handler main = new Handler(Looper.getMainLooper());
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                }
            }
            final okhttp3.Request request;
            try {
                // OkHttp throws for a null or malformed URL. There is no Call yet, so onError gets
                // null, and it is posted so that it arrives later, like the other outcomes.
                request = new okhttp3.Request.Builder().url(url).post(body.build()).build();
            } catch (RuntimeException e) {
                // No URL (a config without it) or a malformed one: reported like a failed request.
                main.post(() -> callback.onError(null, e));
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    R result;
                    // Closing the response here frees it on every path, including when parsing
                    // throws.
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            // A status outside 2xx, e.g. 500, becomes "HTTP 500" and goes to
                            // onError; the body is not read.
                            throw new IOException("HTTP " + r.code());
                        }
                        JSONObject json = JSON.parseObject(r.body().string());
                        if (json == null) {
                            // fastjson returns null for an empty body.
                            throw new IOException("empty answer");
                        }
                        // Anything parse throws, such as a data part of the wrong shape, is caught
                        // just below and reported through onError.
                        result = callback.parse(json);
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e));
                        return;
                    }
                    // Posted after the try block, so an exception thrown inside onResponse happens
                    // on the main thread and is never turned into an onError.
                    main.post(() -> callback.onResponse(result));
                }
            });
        }
    }
}
