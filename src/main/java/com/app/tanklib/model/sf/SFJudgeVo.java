/*
 * A rule whose fieldmutex lists node ids. SFDataVo.addJudge fills it with one parent/child pair
 * and sets type to 1.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFJudgeVo extends AbsBaseVoSerializ {
	public int type;   //1 关联问题
	public ArrayList<Integer> fieldmutex;
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
