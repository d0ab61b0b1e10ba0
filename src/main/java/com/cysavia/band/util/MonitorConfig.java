/*
 * Holds static settings for monitoring plans: numeric plan IDs, one category label, a 12-hour
 * duration per session, and two lists filled in static blocks, where monitorNames.get(i) belongs
 * to monitorIds.get(i). The lists are public and mutable.
 */
package com.cysavia.band.util;

import java.util.ArrayList;
import java.util.List;

public class MonitorConfig {

	public interface MONITORID {
		int ZDY_MONITORID = 7; // 自定义(个性化方案)
		int HZGL_MONITORID = 12; // 睡眠呼吸暂停综合征管理
		int MZF_MONITORID = 10; // 慢阻肺管理
		int DYX_MONITORID = 11; // 夜间低氧血症初筛
		int DYXGL_MONITORID = 13; // 夜间低氧血症管理
		int HZ_MONITORID = 16; // 睡眠呼吸暂停综合征初筛
	}

	public static List<String> monitorTypes = new ArrayList<>();

	public static final int monitorTimeHours = 12; // 一次时间为12小时

	static {
		monitorTypes.add("呼吸道疾病类");
	}

	public static List<String> monitorNames = new ArrayList<>();

	static {
		monitorNames.add("睡眠呼吸暂停综合征初筛");
		monitorNames.add("睡眠呼吸暂停综合征管理");
		monitorNames.add("慢性阻塞性肺疾病管理");
		monitorNames.add("夜间低氧血症初筛");
		monitorNames.add("夜间低氧血症管理");
		monitorNames.add("个性化方案");
	}

	// 与monitorNames一一对应
	public static List<Integer> monitorIds = new ArrayList<>();

	static {
		// Index 0 pairs the first name with 16, and index 5 pairs the last name with 7.
		monitorIds.add(MONITORID.HZ_MONITORID);
		monitorIds.add(MONITORID.HZGL_MONITORID);
		monitorIds.add(MONITORID.MZF_MONITORID);
		monitorIds.add(MONITORID.DYX_MONITORID);
		monitorIds.add(MONITORID.DYXGL_MONITORID);
		monitorIds.add(MONITORID.ZDY_MONITORID);
	}
}
