package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;
import android.text.TextUtils;

import com.sk.weichat.util.ToastUtil;

/**
 * What every server answer carries: {resultCode, resultMsg, currentTime}; 1 is success.
 */
public class Result {
    public static final int CODE_SUCCESS = 1;

    private int resultCode;
    private String resultMsg;
    /** The server's time when it answered, ms. */
    private long currentTime;

    /**
     * @return true on success; otherwise shows the server's message (or a generic one) and
     * returns false
     */
    public static boolean checkSuccess(Context context, Result result) {
        if (result != null && result.getResultCode() == CODE_SUCCESS) {
            return true;
        }
        if (result == null || TextUtils.isEmpty(result.getResultMsg())) {
            ToastUtil.showServerError(context);
        } else {
            ToastUtil.showToast(context, result.getResultMsg());
        }
        return false;
    }

    /** @return whether the answer carries this code; shows nothing */
    public static boolean checkError(Result result, int code) {
        return result != null && result.getResultCode() == code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
