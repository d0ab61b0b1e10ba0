/*
 * A titled group of form nodes with a classify number. Its JSON methods are stubs, so the fields
 * are set directly.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFGroupVo extends AbsBaseVoSerializ {

	public String title;
	public int classify;
	public ArrayList<SFNodeVo> nodes;
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
