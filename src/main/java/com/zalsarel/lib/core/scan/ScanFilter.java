/*
 * Decides which scale addresses a scan passes on by matching them against a target list.
 */
package com.zalsarel.lib.core.scan;

import java.util.List;

/**
 * 扫描过滤条件：只跟踪列表中的秤（MAC地址，不区分大小写）；列表为空时不过滤。
 */
public class ScanFilter {

	private List<String> targetDevices;

	public void setTargetDevices(List<String> targetDevices) {
		// The list is kept by reference, so later changes the caller makes to it change what is
		// accepted.
		this.targetDevices = targetDevices;
	}

	public boolean accept(String address) {
		if (targetDevices == null || targetDevices.isEmpty()) {
			return true;
		}
		for (String target : targetDevices) {
			// Null entries are skipped, and a lowercase entry matches an uppercase address.
			if (target != null && target.equalsIgnoreCase(address)) {
				return true;
			}
		}
		return false;
	}
}
