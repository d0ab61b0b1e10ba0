/*
 * Result of a server operation, filled from a JSON reply by buideJson. toJson returns null, so
 * this model is only read, never written.
 */
package com.app.tanklib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeModel extends AbsBaseVoSerializ {
	
	private static final long serialVersionUID = 1L;

	public String id;
	public String msg = "操作失败";
	public boolean hascard;

	@Override
	public JSONObject toJson() {
		return null;
	}

	/**
	 * Keys that are missing or null keep the defaults: the failure message for msg and false for
	 * hascard. A JSONException is printed and swallowed, leaving any fields already read in place.
	 */
	@Override
	public void buideJson(JSONObject json) {
		try {
			if(!json.isNull("id")) {
				this.id = json.getString("id");
			}
			if(!json.isNull("msg")) {
				this.msg = json.getString("msg");
			}
			if(!json.isNull("hascard")){
				this.hascard = json.getBoolean("hascard");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
