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

    public static synchronized SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    public synchronized SharedPreferencesUtil getSharedPreferencesUtil(Context context, String name) {
        SharedPreferencesUtil util = utils.get(name);
        if (util == null) {
            util = SharedPreferencesUtil.getSharedPreferencesUtil(context, name);
            utils.put(name, util);
        }
        return util;
    }
}
