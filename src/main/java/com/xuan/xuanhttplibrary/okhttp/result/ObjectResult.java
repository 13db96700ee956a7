package com.xuan.xuanhttplibrary.okhttp.result;

/**
 * An answer whose data is one object (null when the server sent none).
 */
public class ObjectResult<T> extends Result {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
