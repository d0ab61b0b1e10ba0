/*
 * Top-level form data: groups of nodes, cascades, and judge rules. addJudge turns a cascade into a
 * type 1 judge. The lists start null, and only judge is created on demand.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFDataVo extends AbsBaseVoSerializ {

	public String network_request;
	public ArrayList<SFGroupVo> modules;
	public ArrayList<SFCascadeVo> cascades;
	public ArrayList<SFJudgeVo> judge;
	
	/**
	 * The new judge's fieldmutex holds exactly two ids, parent then child. A cascade with nodeid 4
	 * and relationnodeid 9 yields [4, 9].
	 */
	public void addJudge(SFCascadeVo vo){
		if(judge == null){
			judge = new ArrayList<SFJudgeVo>();
		}
		SFJudgeVo vo2 = new SFJudgeVo();
		vo2.type = 1;
		vo2.fieldmutex = new ArrayList<>();
		vo2.fieldmutex.add(vo.nodeid);
		vo2.fieldmutex.add(vo.relationnodeid);
		judge.add(vo2);
	}
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
