/*
 * A process-wide singleton that keeps the current UpdateBean in memory, and the item type list
 * both in memory and in SharedPreferences as JSON. setItemType only sets memory. The list reaches
 * storage the next time getItemTypeBeanByName runs, and that method first loads it back from
 * storage when memory is empty.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.UpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康监测的缓存：当前用户（UpdateBean）和检测项目类型。项目类型也存在本地，下次启动可用。
 */
public class CacheManager {

    private static final String PREFS = "jkjc_cache";
    private static final String KEY_ITEM_TYPE = "item_type";
    private static CacheManager instance;

    private UpdateBean updateBean;
    private List<ItemTypeBean> itemTypes;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public UpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /**
     * Passing null clears only the in-memory list, so the next lookup reloads the saved JSON.
     */
    public void setItemType(ArrayList list) {
        itemTypes = list;
    }

    /**
     * 按项目名称（如“收缩压”）找项目类型，没有时为 null
     */
    public ItemTypeBean getItemTypeBeanByName(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (itemTypes == null) {
            // When nothing is saved, itemTypes stays null and the lookup returns null.
            String saved = prefs.getString(KEY_ITEM_TYPE, null);
            if (saved != null) {
                itemTypes = JSON.parseArray(saved, ItemTypeBean.class);
            }
        } else {
            // Each lookup with a list in memory rewrites the saved JSON; apply writes it
            // asynchronously.
            prefs.edit().putString(KEY_ITEM_TYPE, JSON.toJSONString(itemTypes)).apply();
        }
        if (itemTypes != null) {
            for (ItemTypeBean item : itemTypes) {
                // Titles must match exactly, and the first match wins. name must not be null,
                // since equals is called on it.
                if (name.equals(item.title)) {
                    return item;
                }
            }
        }
        return null;
    }
}
