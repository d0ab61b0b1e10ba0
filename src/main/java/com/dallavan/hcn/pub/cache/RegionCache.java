/*
 * Loads the whole region dictionary once into allMap, a shared map from region code to a record
 * that also carries the names of every level above it. load builds each record by walking up the
 * item's parent chain, and getCityVoByName scans the finished records. Both methods are
 * synchronized on the instance, so a lookup waits while load runs.
 */
package com.dallavan.hcn.pub.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.ResponseVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行政区划：代码 → 区划（带各级上级的名称）。登录时（或恢复上次的会话时）取地区字典放入，
 * 显示地址的界面（签约详情）从中取省、市、区的名称。
 */
public class RegionCache {
	private static RegionCache cache;

	public final Map<String, BaseRegionVo> allMap = new HashMap<>();

	/**
	 * Creates the single shared instance on first use; the method is synchronized on the class, so
	 * two threads cannot create two instances.
	 */
	public static synchronized RegionCache getInstance() {
		if (cache == null) {
			cache = new RegionCache();
		}
		return cache;
	}

	/**
	 * 取整个地区字典 hcn.base.dictionary.region.dic 放入 allMap；已取到时不再取。在后台线程调用
	 */
	public synchronized void load() {
		// A non-empty map means an earlier load succeeded. A failed or empty response leaves the
		// map empty, so the next call tries again.
		if (!allMap.isEmpty()) {
			return;
		}
		try {
			ResponseVo result = HttpApi.get("hcn.base.dictionary.region.dic", "", "");
			if (result.statue != 1 || StringUtil.isEmpty(result.responseJson)) {
				return;
			}
			JSONArray items = JSON.parseObject(result.responseJson).getJSONArray("items");
			// Items are indexed by key so that parents can be found while walking up; if a key
			// repeats, the last item wins.
			Map<String, JSONObject> byKey = new HashMap<>();
			for (int i = 0; i < items.size(); i++) {
				byKey.put(items.getJSONObject(i).getString("key"), items.getJSONObject(i));
			}
			for (JSONObject item : byKey.values()) {
				// 自上而下各级的名称：省、市、区、街道
				List<String> names = new ArrayList<>();
				// The walk goes up by parent key and inserts each name at the front, so names ends
				// top-down. It stops at the first parent that is not in the dictionary.
				for (JSONObject r = item; r != null; r = byKey.get(r.getString("parent"))) {
					names.add(0, r.getString("text"));
				}
				BaseRegionVo vo = new BaseRegionVo();
				vo.regionCode = item.getString("key");
				vo.parent = item.getString("parent");
				// The level is the length of the chain: a district under a city under a province
				// gives names [province, city, district], level "3" and street null.
				vo.level = String.valueOf(names.size());
				vo.province = names.get(0);
				vo.city = names.size() > 1 ? names.get(1) : null;
				vo.district = names.size() > 2 ? names.get(2) : null;
				vo.street = names.size() > 3 ? names.get(3) : null;
				allMap.put(vo.regionCode, vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按名称取市级区划（如“武汉市”），字典里没有时为 null
	 */
	public synchronized BaseRegionVo getCityVoByName(String name) {
		for (BaseRegionVo vo : allMap.values()) {
			// Only level-2 records are matched, by city name. name must be non-null, and when
			// several records match, which one is returned depends on the map's iteration order.
			if ("2".equals(vo.level) && name.equals(vo.city)) {
				return vo;
			}
		}
		return null;
	}
}
