/*
 * Keeps the app's server addresses and page addresses. HTTP_SERVER and NUCLEIC_SERVER come from
 * system properties read once when the class initializes, so a property set afterwards has no
 * effect. The two root getters concatenate on every call, while each final page constant is built
 * once at initialization; reassigning HTTP_SERVER later moves the getters but not the page
 * constants. Callers append their own query values to the page constants.
 */
package com.dallavan.hcn.pub;

/**
 * 常量：平台服务器地址与各 H5 页面地址
 */
public class Constants {

    /**
     * 平台服务器地址（设置项，hcn-web 与 pcn-core 所在的主机）。默认是本机，可用系统属性 hcn.server 改写；
     * 启动器和测试把它指向本机启动的服务。
     */
    public static String HTTP_SERVER = System.getProperty("hcn.server", "http://127.0.0.1:8080");

    /**
     * 核酸检测结果查询（令牌与页面）的主机（设置项）。默认是代码里的主机，可用系统属性 hcn.nucleic.server 改写
     */
    public static String NUCLEIC_SERVER = System.getProperty("hcn.nucleic.server", "https://applet.health.example");

    /**
     * hcn-web：HttpApi 的根地址（*.jsonRequest、字典、上传、登录登出）
     */
    public static String getHcnUrl() {
        return HTTP_SERVER + "/hcn-web/";
    }

    /**
     * pcn-core（家庭医生平台）：HttpApi2 的根地址
     */
    public static String getPcnUrl() {
        // Same pattern as getHcnUrl, with the same trailing slash, so callers append relative
        // paths without a leading slash.
        return HTTP_SERVER + "/pcn-core/";
    }

    // H5 页面，参数由调用处拼在后面
    /** 报告查询，后接身份证号，再接 &healthcardNo= */
    public static final String REPORD_SEE_URL = HTTP_SERVER + "/h5/report/index.html?idCard=";
    /** 服务券，后接 NAME=...&ID_NUMBER=... */
    public static final String SERVICE_TICKET_URL = HTTP_SERVER + "/voucher/voucherMaking/getVoucherlabList.action?";
    /** 孕产服务，后接 ?id=身份证号 */
    public static final String URL_BABY = HTTP_SERVER + "/report/home";
    /** 健康信息（健康档案），后接加密的身份证号 */
    public static final String HEALTH_REPORD_URL = HTTP_SERVER + "/h5/healthRecord/index.html?patientId=";
    /** 延续护理，后接 user_phone=... */
    public static final String LATER_SERVICE_URL = HTTP_SERVER + "/h5/nursing/index.html?";
    /** 妇幼服务，后接 ?phone=...&card=... */
    public static final String WUHAN_FUYOU_RUL = HTTP_SERVER + "/h5/maternal/index.html";
    /** 母婴（孕产建档），后接 ?phone=...&name1=... */
    public static final String BABY_UN_URL = HTTP_SERVER + "/h5/pregnancy/index.html";
    /** 健康宣教 */
    public static final String HEALTH_WORLD_URL = HTTP_SERVER + "/pcn-core/h5/views/resident/healtheducation.html";
    /** 中医体质辨识 */
    public static final String URL_ZHONGYI_CHECK = "http://constitution.example:9090/?root=weixin";
    /** 微信 H5 支付的 Referer */
    public static final String MOLIAN_REFERER_WEIXIN = HTTP_SERVER;

    // 疾病预防控制中心的页面（与 DiseasePerventActivity / CenterOfDiseaseActivity 中同名项相同）
    public static final String disease_child_time = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/times.html";
    public static final String disease_child_plan = "https://mp.weixin.qq.com/s?__biz=MzIxMjAyMTY3NQ==&mid=208389002&idx=1&sn=b125e7ea1e6425039e7f827efc3ca8e9#rd";
    /**
     * These disease-control addresses are fixed strings and do not follow HTTP_SERVER or its
     * system property.
     */
    public static final String disease_inoculation_url = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Immenu/cacelist.html";
    public static final String disease_dog_url = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Doghurt/cacelist.html";
    public static final String disease_hiv_tips = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/catelists/cate_id/10.html";
    public static final String disease_kill_company = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Dianli/catelists/cate_id/16.html";
    public static final String disease_blood_con = "http://weixin.cdc.example/index.php?s=/addon/Dianli/Xue/cacelist.html";
}
