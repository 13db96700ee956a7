/*
 * Reads answers whose "data" is a JSON array into an ArrayResult of dataClass elements.
 * AbstractCallback.parse then fills in the common fields.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

/**
 * For answers whose data is a list of T.
 */
public abstract class ListCallback<T> extends AbstractCallback<ArrayResult<T>> {

    public ListCallback(Class<T> dataClass) {
        super(dataClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayResult<T> parseData(JSONObject body) {
        ArrayResult<T> result = new ArrayResult<>();
        JSONArray data = body.getJSONArray("data");
        // A missing or null "data" leaves getData() null, not an empty list.
        if (data != null) {
            // The cast holds because the constructor accepts only a Class<T>.
            result.setData(data.toJavaList((Class<T>) dataClass));
        }
        return result;
    }
}
