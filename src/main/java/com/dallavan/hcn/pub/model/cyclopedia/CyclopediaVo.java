package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 健康百科的一个条目：kind 为 drug 药品、disease 疾病、check 检查、lab 检验
 */
public class CyclopediaVo extends BaseVo {
    public String id;
    /**
     * Compare kind as a string against drug, disease, check or lab.
     */
    public String kind;
    public String name;
    public String summary;
    public String content;
}
