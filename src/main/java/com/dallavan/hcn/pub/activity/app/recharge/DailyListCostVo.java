/*
 * Holds one item line of a daily bill: name, unit, unit price, quantity and subtotal; CostAdapter
 * shows each line as a child row under its charge category.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住院日账单_项目(项目明细)
 */
public class DailyListCostVo extends AbsBaseVoSerializ {
	public String costName; //项目名称
	public String costUnit; //单位
	public double costUnitPrice; //单价
	public double costQuantity; //数量
	public double costSubtotal; //小计金额

	@Override
	public JSONObject toJson() {
		return null;
	}

	@Override
	public void buideJson(JSONObject jsonObject) throws JSONException {

	}
}
