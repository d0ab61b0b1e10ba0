package com.app.tanklib.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the hand-parsed models: each one reads itself from JSON and writes itself back.
 */
public abstract class AbsBaseVoSerializ implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fills this object from json; toJson should give back an object that buideJson can read.
	 */
	public abstract void buideJson(JSONObject json) throws JSONException;

	public abstract JSONObject toJson();
}
