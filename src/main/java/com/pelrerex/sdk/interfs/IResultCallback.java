/*
 * Callback that receives the CallbackData of a finished request.
 */
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CallbackData;

/**
 * 请求结果回调
 */
public interface IResultCallback<T> {
    void onResultCallback(CallbackData<T> data);
}
