/*
 * Sorts FiremareModBean values ascending by getOrderNO, by subtracting the two order numbers.
 */
package com.cysavia.band.util;

import com.cysavia.band.model.FiremareModBean;

import java.util.Comparator;

public class MultFiremareModComparator implements Comparator<FiremareModBean> {

	@Override
	public int compare(FiremareModBean bean0, FiremareModBean bean1) {
		return (bean0.getOrderNO() - bean1.getOrderNO());
	}

}
