/*
 * Hands out one SharedPreferencesUtil per file name from a process-wide singleton. Each util is
 * created on first request and reused after that. The whole cache is dropped whenever the caller's
 * application context differs from the one seen last.
 */
package cn.garrotro.brisavan.sport.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 按文件名复用SharedPreferencesUtil
 */
public class SharedPreferencesManager {
    private static SharedPreferencesManager instance;
    private final Map<String, SharedPreferencesUtil> utils = new HashMap<>();
    private Context appContext;

    public static synchronized SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    public synchronized SharedPreferencesUtil getSharedPreferencesUtil(Context context, String name) {
        if (appContext != context.getApplicationContext()) {
            // 应用重新启动（新的Application）时不再沿用旧的文件对象
            appContext = context.getApplicationContext();
            utils.clear();
        }
        // A name seen before returns the same util object. A new name creates one and remembers
        // it, so two callers that pass the same name share one util.
        SharedPreferencesUtil util = utils.get(name);
        if (util == null) {
            util = SharedPreferencesUtil.getSharedPreferencesUtil(context, name);
            utils.put(name, util);
        }
        return util;
    }
}
