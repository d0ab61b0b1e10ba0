/*
 * Base RxJava observer for calls that emit BaseResultModel. It mirrors DataHttpResultObserver,
 * except that success is decided by the transStates string rather than a numeric code. Each
 * emission or error produces one onSuccess or onFail call and then onFinish; onComplete adds
 * nothing. Server-reported failures pass resultMessage to onFail, while thrown errors get fixed
 * messages keyed on exception type or HTTP status.
 */
package com.brarivik.base_module.http;

import android.util.Log;

import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class ResultHttpResultObserver<T> implements Observer<BaseResultModel<T>> {

    /**
     * Stored by onSubscribe so unSubscribe can cancel the request; reset to null once cancelled.
     */
    private Disposable disposable;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(@NonNull BaseResultModel<T> tBaseResultModel) {

        // Treated as a failure with a fixed message; returning here keeps onFinish to a single
        // call.
        if (tBaseResultModel == null) {
            onFail("系统更新");
            onFinish();
            return;
        }
        // Exact, case-sensitive match on "SUCC" or "success". A null transStates counts as a
        // failure.
        if ("SUCC".equals(tBaseResultModel.getTransStates()) || "success".equals(tBaseResultModel.getTransStates())) {
            // For example, "SUCC" or "success" land here, while "Success" or "FAIL" go to onFail
            // with the model's resultMessage.
            onSuccess(tBaseResultModel);
        }else {
            onFail(tBaseResultModel.getResultMessage());
        }
        onFinish();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Logs under this class's simple name, the same tag DataHttpResultObserver uses.
        Log.e(ResultHttpResultObserver.class.getSimpleName(), e.toString());
        // HTTP codes other than 400, 401, 500 and 503 get a generic onFail message; onFinish still
        // runs below.
        if (e instanceof HttpException) {     //   HTTP错误
            HttpException httpException = (HttpException) e;
            // 401 and 503 get their own texts; 400, 500 and every other status share one generic
            // message.
            switch (httpException.code()) {
                case 400:
                    onFail("获取数据失败");
                    break;
                case 401:
                    onFail("登录超时,请重新登录");
                    break;
                case 503:
                    onFail("系统正在维护");

                    break;
                case 500:
                    onFail("获取数据失败");
                    break;
                default:
                    onFail("获取数据失败");
                    break;
            }
        } else if (e instanceof SocketTimeoutException) {
            onFail("网络连接超时");
        } else if (e instanceof JsonParseException ||
                e instanceof JSONException ||
                e instanceof ParseException) {
            onFail("获取数据失败");
        } else if (e instanceof ConnectException) {
            // ConnectException and SSLException share one check-your-network message.
            onFail("网络连接失败,请检查网络");
        } else if (e instanceof SSLException) {
            onFail("网络连接失败,请检查网络");
        } else if (e instanceof NullPointerException) {
            onFail("获取数据失败");
        } else {
            onFail("获取数据失败");
        }
        // Every error path ends here, so onFinish runs exactly once per error, after a single
        // onFail.
        onFinish();
    }

    @Override
    public void onComplete() {

    }

    /**
     * Called only when transStates matches one of the two accepted values; implementers receive
     * the whole model.
     */
    protected abstract void onSuccess(BaseResultModel<T> baseResultModel);

    protected abstract void onFail(String message);

    /**
     * No-op by default; runs after onSuccess or onFail in both onNext and onError.
     */
    public void onFinish() {

    }

    /**
     * Cancels only a subscription that is still live, then clears the field; calling it again, or
     * before onSubscribe, has no effect.
     */
    public void unSubscribe() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        this.disposable = null;
    }

    public void onLogout(){

    }
}
