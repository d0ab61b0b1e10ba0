/*
 * Stand-in for the LSea health-archive SDK's entry (com.selsalor.excalibur.controller.sdk), of
 * which the tree holds only a few pieces. setParameter keeps the caller's user and channel data
 * in LseaOftenData, where the SDK's screens (LSeaHealthActivity) and its URLs read them.
 */
package com.selsalor.excalibur.controller.sdk;

import com.selsalor.excalibur.LseaOftenData;
import com.selsalor.excalibur.model.LSeaSdkVo;

public class LSeaRequestClient {

	public static void setParameter(String userCode, String appKey, String phone, String name, String sex,
									String certNo, String userType, String channel, String certType, String appSecret) {
		LSeaSdkVo vo = new LSeaSdkVo();
		vo.userCode = userCode;
		vo.appKey = appKey;
		vo.phone = phone;
		vo.name = name;
		vo.sex = sex;
		vo.certNo = certNo;
		vo.userType = userType;
		vo.channel = channel;
		vo.certType = certType;
		vo.appSecret = appSecret;
		LseaOftenData.getInstance().setlSeaSdkVo(vo);
		LseaOftenData.getInstance().getUserVo().idUsr = userCode;
	}
}
