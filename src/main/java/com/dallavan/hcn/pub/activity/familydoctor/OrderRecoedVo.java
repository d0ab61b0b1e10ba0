/*
 * Holds one appointment record and turns its string status code into display state. The five
 * constants are the codes "0" to "4". Each is* method compares one constant with apptStatus, and
 * giveState tests them in turn to return a color resource id paired with a Chinese label for that
 * status.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.util.Pair;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 预约记录
 *
 */
public class OrderRecoedVo extends BaseVo {

	/**
	 * 待确认
	 */
	public static final String WAIT_CONFIRM = "0";
	/**
	 * 已确认
	 */
	public static final String ALREADY_CONFIRM = "1";
	/**
	 * 已服务
	 */
	public static final String ALREADY_EXECUTE = "2";
	/**
	 * 已取消
	 */
	public static final String ALREADY_CANCEL = "3";
	/**
	 * 未通过
	 */
	public static final String NOT_THROUGH = "4";

	/**
	 * 预约记录ID
	 */
	public String apptId;
	/**
	 * 预约时间
	 */
	public String apptDt;
	/**
	 * 预约客户名称
	 */
	public String personName;
	/**
	 * 居民ID
	 */
	public String mpiId;
	/**
	 * 预约状态
	 */
	public String apptStatus;
	/**
	 * 签约服务医生团队名称
	 */
	public String teamName;
	/**
	 * 服务时间
	 */
	public String servceDate;
	/**
	 * 项目名称
	 */
	public String serviceName;
	public String teamId;
	public String tenantId;
	public String spServiceId;

	public boolean isWaitConfirm(){
		// The constant is the receiver of equals, so a null apptStatus returns false instead of
		// throwing; the other is* methods work the same way.
		if(WAIT_CONFIRM.equals(apptStatus)){
			return true;
		}
		return false;
	}

	public boolean isAlreadyConfirm(){
		if(ALREADY_CONFIRM.equals(apptStatus)){
			return true;
		}
		return false;
	}

	public boolean isAlreadyCancel(){
		if(ALREADY_CANCEL.equals(apptStatus)){
			return true;
		}
		return false;
	}

	public boolean isNotThrough(){
		if(NOT_THROUGH.equals(apptStatus)){
			return true;
		}
		return false;
	}

	public boolean isAlreadyExecute(){
		if(ALREADY_EXECUTE.equals(apptStatus)){
			return true;
		}
		return false;
	}

	/**
	 * Status "1" is labelled as awaiting service rather than confirmed, and "2" and "3" share the
	 * gray text color.
	 */
	public Pair<Integer, String> giveState() {
		if (isWaitConfirm()) {
			return new Pair<Integer, String>(R.color.orange, "待确认");
		}
		if (isAlreadyConfirm()) {
			return new Pair<Integer, String>(R.color.actionbar_bg, "待服务");
		}
		if (isAlreadyCancel()) {
			return new Pair<Integer, String>(R.color.gray_text, "已取消");
		}
		if (isNotThrough()) {
			return new Pair<Integer, String>(R.color.red, "未通过");
		}
		if (isAlreadyExecute()) {
			return new Pair<Integer, String>(R.color.gray_text, "已服务");
		}
		// Reached for a null status or any code outside "0" to "4", so callers must handle a null
		// pair.
		return null;
	}
}
