/*
 * Holds shared string constants for network requests: HTTP header names and the JSON media type,
 * dotted service identifiers grouped by a module prefix such as cas., coms., base., hcn. or ckb.,
 * and four-digit banner position codes. The class has no methods or state. Every value is a
 * compile-time constant, so a changed value only reaches classes that use it once they are
 * recompiled.
 */
package com.dallavan.hcn.pub.activity.app.service.medicineremind;

/**
 * 网络请求常量
 *
 */

public class ConstantsHttp {
	//请求头
	public static final String Json_Request = "*.jsonRequest";
	/**
	 * Standard HTTP header name; Application_Json below is the matching media-type value for it.
	 */
	public static final String	Content_Type = "Content-Type";
	/**
	 * Custom header names; the X- prefix marks them as non-standard headers rather than ones
	 * defined by HTTP itself.
	 */
	public static final String	Head_Id = "X-Service-Id";
	public static final String	Head_Method = "X-Service-Method";
	public static final String Head_Token = "X-Access-Token";
	public static final String Application_Json = "application/json";

	//服务名称


	public static final String Version_Service = "cas.versionService";// 版本服务
	/**
	 * Each identifier is a module prefix, a dot, then a service name, so the same suffix under
	 * different prefixes gives a separate identifier.
	 */
	public static final String Collect_Service = "cas.collectioninfoService";// 收藏模块服务
	public static final String User_Preference_Service = "cas.userPreferenceService";// 用户偏好服务(常用项目接口)
	public static final String Product_Service = "cas.productService";// 产品服务(获取医院详细信息接口)
	public static final String Search_Service = "cas.searchService";// 搜索服务(搜索医院，搜索待浏览信息)
	public static final String Person_Service = "cas.personService";// 个人信息模块服务(获取用户基本信息、帐单信息接口)
	public static final String Family_Service = "cas.familyService";// 家庭模块服务(获取默认用户信息TabBar接口、家庭成员添加、删除)
	public static final String Device_Service = "cas.deviceService";// 设备服务--->远程监护(获取设备列表接口)
	public static final String Sms_Service = "cas.smsService";// 短信服务(获取短信验证码接口)
	public static final String Card_Service = "cas.cardService";// 卡服务(获取附属卡信息接口)
	public static final String Queue_Service = "cas.queueService";// 队列服务(获取动态信息服务)
	public static final String Register_Service = "cas.registerService";// 挂号服务(获取科室就诊时间)
	public static final String Dept_Service = "cas.deptService";// 科室服务(获取科室列表接口)
	public static final String Pay_Service = "cas.payService";// 支付服务(生成订单与支付接口)
	/**
	 * Differs from Health_monitor_Service further down only in the letter case of its name, and
	 * holds a different identifier, so the two constants are not interchangeable.
	 */
	public static final String Health_Monitor_Service = "coms.selftestindexdefService";
	public static final String Report_Service = "cas.reportService";// 跟踪评价服务(获取体检、检验、检查报告接口)
	public static final String Evaluation_Service = "hcn.evaluation";// 评价
	public static final String ReportGudie_Service = "coms.reportGuideService";// 报告单接口
	public static final String ReportLab_Service = "coms.labReport";// 获取化验报告单详细信息接口
	public static final String ReportExam_Service = "coms.examReport";// 获取检查报告单详细信息接口
	public static final String TakeTicket_Service = "coms.takeTicket";//取号接口
	public static final String Feedback_Service = "cas.feedbackService";// 反馈意见
	public static final String Tenant_Product_Service = "cas.tenantProductsService";
	/**
	 * Shares the userPreferenceService suffix with User_Preference_Service but uses the base.
	 * prefix, so it names a different identifier.
	 */
	public static final String Preference_Service = "base.userPreferenceService";// 收藏项添加和删除
	public static final String Sign_Doctor_Service = "cas.signService";// 签约
	public static final String Sign_Doctor_Base_Service = "cas.sginBasicDataService";// 签约基础数据
	public static final String Msg_Service = "cas.messageService";//最新通知消息
	public static final String Appoint_Service = "cas.registrationService";// 预约
	public static final String Vip_Service = "coms.vipPayTrade";// 会员功能
	public static final String Service_Service = "coms.serverService";// 会员服务类型

	public static final String Clinic_pay_Service = "cas.diagnosisPayTradeService";// 自助服务机接口
	public static final String Service_Record_Service = "coms.serviceRecordsService";
	public static final String Open_Service = "coms.serviceOpen";
	public static final String Consult_Phone_Service = "coms.phoneConsultService";// 电话问诊
	public static final String Doc_Msg_Service = "cas.doctorMessageService";// 会话
	public static final String	EVALUATE_HISTORY_LIST_SETVICE = "cas.evaluationService";// 评价接口
	public static final String	TAKE_TICKET_SERVICE = "cas.taketicketService";// 医生和科室取号
	public static final String	FAMILY_DOCTOR_SERVICE = "cas.signOrderService";// 签约家医
	public static final String	China_Medic_Service = "cas.chineseMedicineService";// 中药
	public static final String	BedService_Service = "hcn.bedService";// 床位预约
	public static final String Notice_Service = "base.noticeinfoService";// 通知提醒
	/**
	 * Medical_Remind_Service, Ckb_medicationRpcServer_Service and Cas_DrugRemindService_Service
	 * are all tied to medication reminders by name or comment, yet each holds its own distinct
	 * identifier.
	 */
	public static final String Medical_Remind_Service = "base.drugRemindService";
	//用药提醒
	public static final String	Ckb_medicationRpcServer_Service = "ckb.medicationRpcServer";
	//用药提醒
	public static final String	Cas_DrugRemindService_Service = "cas.drugRemindService";

	public static final String Health_Record_Service = "cas.healthRecordsService"; //健康档案

	public static final String Health_monitor_Service = "cas.healthMonitorService";

	public static final String	App_Index_Service = "coms.appIndexService";
	public static final String	Department_Service = "coms.department";
	public static final String	Organization_Service = "coms.organization";
	public static final String	Doctor_Service = "coms.doctorService";
	public static final String	Registration_Service = "coms.registration";
	public static final String	Easy_Doctor_Service = "coms.easyDoctor";
	/**
	 * EasyDoctor_Service and Easy_Doctor_Service differ only by an underscore in the name but hold
	 * unrelated identifiers under different prefixes.
	 */
	public static final String	EasyDoctor_Service = "cas.seekService";
	public static final String	Service_Pay_Service = " coms.servicePayTrade";
	public static final String	HospitalResourceManager_Service = "coms.hospitalResourceManager";//  获取就诊信息
	public static final String App_Service = "cas.appService";
	//首页Banner
	public static final String BANNER_LOAD = "0101";//启动banner
	/**
	 * Banner codes share the 01 prefix and differ in the last two digits: 01 is the launch banner,
	 * 02 the top of the home page, 03 health management.
	 */
	public static final String BANNER_HOME = "0102";//首页顶部banner
	public static final String BANNER_HEALTH = "0103";//健康管理
}
