/*
 * One form node: its visit settings, dictionary items, relations, extra strings, and the cascades
 * where it is parent. cascadeList is created on the first addCascade. cascadeIsNull treats a null
 * list and an empty list alike, so callers need not check for null first.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;
import com.app.tanklib.model.ChoiceItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFNodeVo extends AbsBaseVoSerializ {

	public SFVisitNodeVo visitNode;
	public ArrayList<ChoiceItem> dictionary;
	public ArrayList<SFRelationVo> mutex;
	public ArrayList<SFCascadeVo> cascadeList;
	public ArrayList<String> annexElection;
	
	public void addCascade(SFCascadeVo cascade){
		if(cascadeList == null){
			cascadeList = new ArrayList<SFCascadeVo>();
		}
		cascadeList.add(cascade);
	}
	
	public boolean cascadeIsNull(){
		return cascadeList == null || cascadeList.size() == 0;
	}
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
