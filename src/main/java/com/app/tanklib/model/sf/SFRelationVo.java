/*
 * Ties a dictionary id to a list of related ids. Equality compares dicId as text.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SFRelationVo extends AbsBaseVoSerializ {

	public String dicId;
	public ArrayList<String> relationIds;
	
	public SFRelationVo() {
		super();
	}
	public SFRelationVo(String dicId) {
		super();
		this.dicId = dicId;
	}
	
	
	/**
	 * A null dicId makes the object equal to nothing, itself included. o must be a non-null
	 * SFRelationVo, or the cast or field read throws.
	 */
	@Override
	public boolean equals(Object o) {
		if(dicId == null){
			return false;
		}
		SFRelationVo vo = (SFRelationVo) o;
		return dicId.equals(vo.dicId);
	}
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
