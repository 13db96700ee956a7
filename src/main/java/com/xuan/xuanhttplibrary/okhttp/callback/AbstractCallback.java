package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

/**
 * What HttpUtils hands an answer to, on the main thread: {@link #onResponse} with the parsed
 * answer, or {@link #onError} when there is none (no connection, HTTP error, unreadable body).
 */
public abstract class AbstractCallback<R extends Result> {
    protected final Class<?> dataClass;

    protected AbstractCallback(Class<?> dataClass) {
        this.dataClass = dataClass;
    }

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    /** Reads the answer's data part; the common fields are read by {@link #parse}. */
    protected abstract R parseData(JSONObject body);

    public R parse(JSONObject body) {
        R result = parseData(body);
        result.setResultCode(body.getIntValue("resultCode"));
        result.setResultMsg(body.getString("resultMsg"));
        result.setCurrentTime(body.getLongValue("currentTime"));
        return result;
    }
}
