/*
 * Flat holder of one node's display and input settings: visibility, required flag, control type,
 * format, default, hint, sort key and similar fields. Nothing is parsed here, since buideJson is
 * empty and toJson returns null, so callers assign the public fields directly.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class SFVisitNodeVo extends AbsBaseVoSerializ {
	
	public int visible;			/** 是否可见 01可见，00不可见 */
	public int required;        	/**是否必填 01必填，00不必填*/
	public int id;	
	public int precise;
	public String rangevalue;
	public String cname;			
	public String ename;           
	public int type;		/** 控件类型 */
	public int dataFormat; 	/** 数据格式 */
	public int dictionary;
	public String businessflag;
	public String defaultvalue;
	public int defaulttype;
	public String hint;
	public String sort;	/** 排序 */
	public int typeId;
	public int classify;
	public int isdeleted;  /** 是否删除*/

	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
