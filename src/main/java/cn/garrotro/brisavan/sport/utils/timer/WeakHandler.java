/*
 * Forwards messages to a Handler.Callback held only through a WeakReference, so the handler never
 * keeps its callback alive. The callback is looked up again for every message, and messages are
 * dropped once it has been collected.
 */
package cn.garrotro.brisavan.sport.utils.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用回调的Handler，计时器被回收后不再收到消息；在创建它的线程（没有Looper时在主线程）上处理
 */
public class WeakHandler extends Handler {
    private final WeakReference<Handler.Callback> callback;

    public WeakHandler(Handler.Callback callback) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback cb = callback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }
}
