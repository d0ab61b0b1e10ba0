/*
 * Links a parent node to a child node and carries a condition string. isInRange tests a numeric
 * input against that string. Equality depends on nodeid alone, so list lookups match any cascade
 * with the same parent. The JSON methods do nothing here.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;
import com.app.tanklib.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SFCascadeVo extends AbsBaseVoSerializ {
	public int id;
	public int nodeid;		/** 父节点 */
	public int relationnodeid;			/** 子节点 */
	public int dicid;
	public String value;
	public int type;	 //00 父节点 01 子节点  02 前缀 03 单位  04红色提示值   05 无节点权限   06 无所属 07 查询失败
	public String correspondingValues; 	//当子节点为01 时，存在子节点对应字典值

	public SFCascadeVo() {
	}
	public SFCascadeVo(int nodeid) {
		super();
		this.nodeid = nodeid;
	}
	
	/**
	 * value is read as a leading operator followed by a number. For ">=10" with input "12", 12 >=
	 * 10 gives true. The two-character operators are tested first because ">=" also contains ">".
	 * An operator not in the list gives false. An empty value with type 5 or above accepts any
	 * input, and non-numeric input is rejected.
	 */
	public boolean isInRange(String value1){
		if(StringUtil.isEmpty(value) && type >= 5){
			return true;
		}
		if(!StringUtil.isNumeric(value1)){
			return false;
		}
		double v = Double.parseDouble(value1);
		if(value.contains(">=")){
			return v >= Double.parseDouble(value.substring(2, value.length()));
		}else if(value.contains("<=")){
			return v <= Double.parseDouble(value.substring(2, value.length()));
		}else if(value.contains(">")){
			return v > Double.parseDouble(value.substring(1, value.length()));
		}else if(value.contains("<")){
			return v < Double.parseDouble(value.substring(1, value.length()));
		}else if(value.contains("=")){
			return v == Double.parseDouble(value.substring(1, value.length()));
		}
		return false;
	}
	
	/**
	 * Two cascades with the same nodeid are equal whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof SFCascadeVo)){
			return false;
		}
		SFCascadeVo vo = (SFCascadeVo) o;
		return vo.nodeid == this.nodeid;
	}
	
	@Override
	public void buideJson(JSONObject json) throws JSONException {

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
