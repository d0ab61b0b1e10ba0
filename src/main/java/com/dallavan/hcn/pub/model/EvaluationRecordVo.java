package com.dallavan.hcn.pub.model;

/**
 * 评价记录
 *
 */

public class EvaluationRecordVo extends BaseVo{
    /**
     * Comments marked 非空 are required by the receiving side; nothing in this class checks them.
     */
    public Long   objectId;//		【非空】	被评对象；对象ID；
    public String objectType;//	【非空】	被评对象；对象类型；
    public String objectName;//	【非空】	被评对象；对象名称；
    /**
     * Stored as text, and expected to be "9" for service behaviour.
     */
    public String businessType;//	【非空，长度为4】	目前9为服务行为，统一为9
    public String businessId;//	【非空】	被评表；关联ID；如果为服务行为类型(9)则为关联的服务包申请记录id；
    public String businessTimeLabel;//		被评表；关联记录标签ID；
    public String businessTime;//		被评表；关联记录标签；
    public String defineId;//		定义ID
    public String labelName;//		标签名称
    public String content;//	  【非空】	评价内容



}
