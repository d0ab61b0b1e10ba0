/*
 * Groups a charge category's name and amount with its entries; costList starts empty, never null,
 * and the JSON methods do nothing, toJson returning null.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyListMainCostVo extends AbsBaseVoSerializ {

	public String chargeName;
	public double amount;
	
	public List<DailyListCostVo> costList = new ArrayList<DailyListCostVo>();

	@Override
	public void buideJson(JSONObject jo) throws JSONException {
	}

	@Override
	public JSONObject toJson() {
		return null;
	}
}
