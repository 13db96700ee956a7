package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * For answers whose data is one object of type T ({@code Void} for none, {@code JSONObject} for
 * raw JSON).
 */
public abstract class BaseCallback<T> extends AbstractCallback<ObjectResult<T>> {

    public BaseCallback(Class<T> dataClass) {
        super(dataClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectResult<T> parseData(JSONObject body) {
        ObjectResult<T> result = new ObjectResult<>();
        if (dataClass != Void.class) {
            result.setData((T) body.getObject("data", dataClass));
        }
        return result;
    }
}
