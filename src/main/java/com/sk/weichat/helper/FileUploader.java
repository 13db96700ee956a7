package com.sk.weichat.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the app's server (config uploadUrl): its bytes as the request body, the rest
 * as query parameters. The server answers with the file's URL. The callback runs on the main thread.
 */
public class FileUploader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface UploadCallback {
        /** @param access "public" or "private", as the server keeps the file */
        void onSuccess(String url, String access);

        /**
         * @param error for the user
         * @param msg   the detail: the server's code or the exception
         */
        void onFailure(String error, String msg);
    }

    /** @param isPublic whether anyone may fetch the file, or only users the server lets */
    public static void upload(String userId, File file, UploadCallback callback, boolean isPublic) {
        Context context = MyApplication.getInstance();
        CoreManager coreManager = CoreManager.getInstance(context);
        Handler main = new Handler(Looper.getMainLooper());
        String uploadUrl = coreManager.getConfig().uploadUrl;
        HttpUrl url = uploadUrl == null ? null : HttpUrl.parse(uploadUrl);
        if (url == null || !file.isFile()) {
            main.post(() -> callback.onFailure(context.getString(R.string.tip_upload_failed), "no upload URL or no file: " + file));
            return;
        }
        url = url.newBuilder()
                .addQueryParameter("access_token", coreManager.getSelfStatus().accessToken)
                .addQueryParameter("userId", userId)
                .addQueryParameter("name", file.getName())
                .addQueryParameter("access", isPublic ? "public" : "private")
                .build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailure(context.getString(R.string.error_network), e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject answer = null;
                try (Response r = response) {
                    answer = r.isSuccessful() ? JSON.parseObject(r.body().string()) : null;
                } catch (IOException | RuntimeException e) {
                    // An unreadable answer fails the upload below.
                }
                JSONObject data = answer == null ? null : answer.getJSONObject("data");
                if (data != null && answer.getIntValue("resultCode") == Result.CODE_SUCCESS && data.getString("url") != null) {
                    main.post(() -> callback.onSuccess(data.getString("url"), data.getString("access")));
                    return;
                }
                String message = answer == null ? null : answer.getString("resultMsg");
                String error = TextUtils.isEmpty(message) ? context.getString(R.string.tip_server_error) : message;
                String detail = answer == null ? "HTTP " + response.code() : "code " + answer.getIntValue("resultCode");
                main.post(() -> callback.onFailure(error, detail));
            }
        });
    }
}
