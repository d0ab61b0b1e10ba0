/*
 * Base screen that stores itself as context, adds hiding by view id and a translucent status bar,
 * and builds request clients. newClient wraps an OnResult in the library's load-state listener and
 * then reflectively calls the client class's constructor taking a Context and that listener.
 * BaseFragment reuses the same static helper with its hosting activity as the context.
 */
package com.selverio.healthy.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.ralvomex.ylibs.utils.ApiUtils;

/**
 * 健康监测界面的基类：在 ylibs 的 BaseActivity 上加 context、按 id 显示隐藏、沉浸状态栏和请求（getData）。
 */
public class BaseActivity extends com.ralvomex.ylibs.core.BaseActivity {

    public Context context;

    /**
     * 请求结果：stateCode "1" 成功，"-400"/"-100" 网络或服务器异常，msg 为提示
     */
    public interface OnResult {
        void onResult(ALDBaseHttpClient client, HttpRequestPath path, String stateCode, ALDResult result, String msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned only after super.onCreate, so context is null before this point.
        context = this;
    }

    public void GONE(int id) {
        // Looks the view up with $ and passes it to the inherited GONE overload that takes a View.
        GONE($(id));
    }

    /**
     * 状态栏透明，页面顶到状态栏下（Android 5.0 及以上）
     */
    public void supportLolinpop() {
        if (ApiUtils.isLolinpop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 建一个 cls 的请求客户端，结果交给 onResult；requestCode 为调用处的请求编号。
     */
    public <T extends ALDBaseHttpClient> T getData(OnResult onResult, int requestCode, Class<T> cls) {
        return newClient(this, onResult, cls);
    }

    static <T extends ALDBaseHttpClient> T newClient(Context context, final OnResult onResult, Class<T> cls) {
        ALDBaseHttpClient.DataLoadStateListener listener = new ALDBaseHttpClient.DataLoadStateListener() {
            @Override
            public void dataLoadDone(ALDBaseHttpClient client, HttpRequestPath path, String stateCode, ALDResult result) {
                // msg is the result's error message, or null when no result arrived.
                onResult.onResult(client, path, stateCode, result, result == null ? null : result.getErrorMsg());
            }

            @Override
            public void requestNeedLogin(ALDBaseHttpClient client, HttpRequestPath path, String stateCode) {
                // A login-required response reaches the same OnResult with no result and a fixed
                // log-in message, so callers handle both cases in one method.
                onResult.onResult(client, path, stateCode, null, "请先登录");
            }
        };
        try {
            // The class needs a public constructor with exactly these two parameter types, since
            // getConstructor finds only public ones.
            return cls.getConstructor(Context.class, ALDBaseHttpClient.DataLoadStateListener.class).newInstance(context, listener);
        } catch (ReflectiveOperationException e) {
            // Every reflective failure, including an exception thrown inside the constructor,
            // becomes an IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException(cls + " 不是请求客户端", e);
        }
    }
}
