package com.dallavan.hcn.pub.cache;

import com.dallavan.hcn.pub.model.region.BaseRegionVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 行政区划：代码 → 区划。选地区的界面取到区划字典时放入，显示地址的界面从中取名称。
 */
public class RegionCache {
    private static RegionCache cache;

    public final Map<String, BaseRegionVo> allMap = new HashMap<>();

    public static synchronized RegionCache getInstance() {
        if (cache == null) {
            cache = new RegionCache();
        }
        return cache;
    }
}
