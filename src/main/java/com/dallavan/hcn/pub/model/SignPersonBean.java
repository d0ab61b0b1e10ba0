package com.dallavan.hcn.pub.model;

/**
 * 我的签约页面，在查看详情接口，对返回参数的解析。
 */
public class SignPersonBean extends BaseVo {
    /**
     * The String[] in the comments describes the interface doc, but these fields hold single
     * strings.
     */
    public String personName;//	String[]	居民姓名
    public String idCardType;//	String[]	证件类型，依据国标
    public String idCard;//	String[]	证件号码
    public String phoneNo;//	String[]	联系电话
    public String address;//	String[]	居民地址
}
