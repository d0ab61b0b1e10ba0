/*
 * Builds the request URLs for the app's server API. A single lazily created instance exposes the
 * builder methods. Each call reads the current acl token and user ids from the LseaOftenData
 * singleton, so the string reflects whatever session state is set at that moment. Most URLs end in
 * an acl query parameter, while a few end with an open parameter that the caller must fill in.
 */
package com.selsalor.excalibur.controller.net;

import com.selsalor.excalibur.LseaOftenData;

/**
 * 网络地址
 *
 */
public class LSeaNetUrl {

	/**
	 * Sole instance, created on the first getInstance call and reused afterwards.
	 */
	private static LSeaNetUrl url;
	/**
	 * 客户端地址
	 */
  	public static final String BASE_CLIENT = "https://api.service.example/myh/";
	/** 文件上传地址(新) */
	public static final String UPFILE_NEW = "file/pub/myh/usr/upload?random=" + Math.random();
	
	private LSeaNetUrl(){}
	
	public static LSeaNetUrl getInstance(){
		if(url == null){
			url = new LSeaNetUrl();
		}
		return url;
	}

	/** 协议 */
	public static String getAgreement() {
		// Static, unlike the other builders, so it works without getInstance. With acl abc it
		// returns .../protocolInfo?acl=abc, and callers may append further parameters with &.
		return "https://api.service.example/myh/v1/protocal/protocolInfo?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/** 上传文件 */
	public  String getUpfile() {
		 // Unlike UPFILE_NEW, whose random value is computed once when the class initialises, this
		 // appends a fresh Math.random() on every call, so each upload URL differs.
		 return "https://api.service.example/myh/v1/usr/upload?random=" +Math.random()+"&acl="+LseaOftenData.getInstance().getAcl();
	}

	public  String getSms() {
		// Takes the user id from getLSeaAclVo().idUser rather than getUserVo().idUsr, and also
		// reads getlSeaSdkVo().appKey. Both objects must be set, because their fields are
		// dereferenced directly.
		return "https://api.service.example/myh/v1/usr/" + LseaOftenData.getInstance().getLSeaAclVo().idUser
				+ "/sms?acl=" + LseaOftenData.getInstance().getAcl() + "&appKey=" + LseaOftenData.getInstance().getlSeaSdkVo().appKey;
	}

	public  String getIdt() {
		return "https://api.service.example/myh/v1/usr/" + LseaOftenData.getInstance().getLSeaAclVo().idUser
				+ "/idt?acl=" + LseaOftenData.getInstance().getAcl() + "&appKey=" + LseaOftenData.getInstance().getlSeaSdkVo().appKey;
	}
	
	/**
	 * 医院
	 */
	public  String gethospital() {
		return "https://api.service.example/myh/v1/medical/hosptal?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 身份认证
	 */
	public String getToken(String user_code) {
		// Carries no acl and ends with an empty data= parameter, so the caller must append the
		// data value. user_code goes into the path as given, without encoding.
		return "https://api.service.example/myh/v1/usr/" + user_code
				+ "/token?data="; 
	}

	/**
	 * 认证失败的图片地址
	 */
	public  String getFailureInfo(String user_code) {
		return "https://api.service.example/myh/v1/usr/" + user_code
				+ "/idtinfo/photo?acl=" + LseaOftenData.getInstance().getAcl();
	}

	public String getAuthoIn() {
		// Uses the same acl-side user id, idUser, as getSms and getIdt.
		return "https://api.service.example/myh/v1/usr/"
				+ LseaOftenData.getInstance().getLSeaAclVo().idUser
				+ "/auth/status?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 添加就诊记录
	 */
	public String getAddRecord() {
		// Builds exactly the same string as getSeeRecords. From here on the user id comes from
		// getUserVo().idUsr, so getUserVo() must return a non-null object.
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/note/trtmtrcd?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 删除就诊记录
	 */
	public String getDelRecord(String idtrtmif) {
		// idtrtmif is concatenated unencoded into the path, so it must hold only path-safe
		// characters. For example, id 7 with acl abc gives .../note/trtmtrcd/7?acl=abc.
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/note/trtmtrcd/" + idtrtmif + "?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 就诊记录查询
	 */
	public String getMedicalRecord() {
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/note/mdc?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 生命体征指标
	 */
	public String getIndicators() {
		// Returns the same string as getAllIndicators.
		return BASE_CLIENT + "v1/eharchiv/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/hrcd?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 症状指标
	 */
	public String getSymptoms() {
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/note/smp?acl=" + LseaOftenData.getInstance().getAcl();
	}

	public String getBodyPartss() {
		// Needs only the acl, not a user id.
		return BASE_CLIENT + "v1/medical/bodypart?acl=" + LseaOftenData.getInstance().getAcl();
	}
	
	/**
	 * 所有生命体征指标
	 */
	public String getAllIndicators(){
		return BASE_CLIENT + "v1/eharchiv/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/hrcd?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 查看就诊记录
	 */
	public String getSeeRecords() {
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/note/trtmtrcd?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/** 查看健康档案的症状指标记录 */
	public String getSymptomRecords() {
		// Uses the hthd path, where the vital-sign builders use hrcd.
		return BASE_CLIENT + "v1/eharchiv/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/hthd?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/** 查看健康档案的症状指标记录 详情*/
	public String getSymptomDetails(String idHthd) {
		return BASE_CLIENT + "v1/eharchiv/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/hthd/"
				+ idHthd + "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 删除生命体征记录
	 */
	public String getIndexRecord(String idHrcd) {
		// Only builds the URL of one hrcd record; any deletion depends on how the caller sends it.
		return BASE_CLIENT + "v1/eharchiv/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/hrcd/"
				+ idHrcd + "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 科室
	 */
	public String getDepartment() {
		return BASE_CLIENT + "v1/medical/trtmtroom?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 添加或者删除好友
	 */
	public String getAddFriends() {
		// Returns the same string as getFriendList.
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfre?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/** 好友申请 */
	public String getApplyFriends() {
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr
				+ "/addRelfreApply?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 好友列表
	 */
	public String getFriendList() {
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfre?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 删除好友
	 */
	public String getDelFriend(String idUsr) {
		// Returns the same string as getFriendInfo. The friend's idUsr follows the owner's id in
		// the path.
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfre/"
				+ idUsr + "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 获取好友信息
	 */
	public String getFriendInfo(String idUsr) {
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfre/"
				+ idUsr + "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 修改好友信息
	 */
	public String getModifyInfo() {
		// Leaves a trailing slash before the query, giving .../relfre/?acl=....
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfre/"
				+ "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/** 获取好友头像的地址 */
	public String getFriendPic() {
		// Returns the same string as getModifyPic.
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfrePic/"
				+ "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/** 修改好友头像 */
	public String getModifyPic() {
		return BASE_CLIENT + "v1/usrmne/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/relfrePic/"
				+ "?acl=" + LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 反馈意见
	 */
	public String getFeedBack() {
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/feedback?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	public String getFriendsInfo() {
		return BASE_CLIENT + "v1/usr/"
				+ LseaOftenData.getInstance().getUserVo().idUsr + "/codeinfo?acl="
				+ LseaOftenData.getInstance().getAcl();
	}

	/**
	 * 注册未登录
	 */
	public  String getRegister() {
		// Needs neither acl nor user id, so it does not depend on session state in LseaOftenData.
		return "https://api.service.example/myh/v1/usr/user/reg";
	}
	/** 获取服务器的时间 */
	public String getTime() {
		return BASE_CLIENT + "v1/usrmne/currenttime/info";
	}
	
	/**
	 * 获取服务器最新版本，并且传递当前的版本
	 */
	public String getTimeAndVersion() {
		// Ends with an open appkey= parameter that the caller must complete.
		return BASE_CLIENT + "v1/usrmne/vernotime/info?appkey=";
	}

}
