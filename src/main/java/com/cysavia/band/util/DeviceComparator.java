package com.cysavia.band.util;

import com.cysavia.band.model.ICTDeviceScanBean;

import java.util.Comparator;

public class DeviceComparator implements Comparator<ICTDeviceScanBean> {

	@Override
	public int compare(ICTDeviceScanBean bean0, ICTDeviceScanBean bean1) {
		// A null on either side counts as equal to anything, and two equal RSSI values return 0;
		// the order is highest RSSI first.
		if (bean0 == null || bean1 == null) {
			return 0;
		}
		if (bean0.getDeviceRSSI() > bean1.getDeviceRSSI()) {
			return -1;
		}
		return bean0.getDeviceRSSI() < bean1.getDeviceRSSI() ? 1 : 0;
	}

}
