/*
 * Holds a package-private list of integers. Its JSON methods do nothing, and toJson returns null.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFFieldMutexVo extends AbsBaseVoSerializ {

	ArrayList<Integer> lists;
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
