package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

/**
 * An answer whose data is a list (null when the server sent none; else the caller's to change).
 */
public class ArrayResult<T> extends Result {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
